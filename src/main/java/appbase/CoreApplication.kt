/*
 * Open Application subclass with no behaviour of its own, left for others to extend.
 */
package appbase

import android.app.Application

open class CoreApplication : Application()
