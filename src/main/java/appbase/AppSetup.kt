package appbase

import android.app.Application
import com.google.firebase.FirebaseApp

object AppSetup {
    /**
     * Starts Firebase from the app's Firebase settings (string resources), before anything uses it.
     */
    fun setup(application: Application) {
        if (FirebaseApp.getApps(application).isEmpty()) {
            FirebaseApp.initializeApp(application)
        }
    }
}
