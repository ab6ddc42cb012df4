package com.common.module.model

/**
 * Ad server data, read with Gson.
 */
class AdDataResponse {
    var changeStatus: ChangeStatus? = null

    class ChangeStatus {
        var appLogo: String? = null
        var description: String? = null
        var buttonText: String? = null
        var playStoreUrl: String? = null
    }
}
