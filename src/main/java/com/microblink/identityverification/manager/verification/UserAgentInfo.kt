/*
 * Builds the JSON string sent in a custom user-agent header, with one nested object describing
 * this verification client and one copied from the product integration info of the given context.
 */
package com.microblink.identityverification.manager.verification

import android.content.Context

import com.microblink.ping.ProductIntegrationInfo

import org.json.JSONObject

object UserAgentInfo {
    const val HEADER_MB_USER_AGENT_INFO = "X-BlinkID-Verify-User-Agent"

    fun json(context: Context): String {
        // The OkHttp interceptor calls this on every request, so this lookup and the JSON build
        // are repeated per request.
        val productIntegrationInfo = ProductIntegrationInfo.getProductIntegrationInfo(context)

        val verifyClientUserAgentJSON = JSONObject()
        // The same userId fills both clientInstallationId here and userId in the second object.
        verifyClientUserAgentJSON.put("clientInstallationId", productIntegrationInfo.userId)
        verifyClientUserAgentJSON.put("clientSdkVersion", "2.3.0")

        val blinkIdUserAgentJSON = JSONObject()
        blinkIdUserAgentJSON.put("userId", productIntegrationInfo.userId)
        blinkIdUserAgentJSON.put("sdkVersion", productIntegrationInfo.productVersion)
        blinkIdUserAgentJSON.put("sdkPlatform", productIntegrationInfo.platform)
        blinkIdUserAgentJSON.put("osVersion", productIntegrationInfo.osVersion)
        blinkIdUserAgentJSON.put("device", productIntegrationInfo.deviceName)
        blinkIdUserAgentJSON.put("licenseId", productIntegrationInfo.licenseId)
        blinkIdUserAgentJSON.put("licensee", productIntegrationInfo.licensee)
        blinkIdUserAgentJSON.put("packageName", productIntegrationInfo.packageName)

        val userAgentJson = JSONObject()
        userAgentJson.put("verify", verifyClientUserAgentJSON)
        userAgentJson.put("blinkId", blinkIdUserAgentJSON)

        return userAgentJson.toString()
    }
}
