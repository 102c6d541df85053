/*
 * Builds OkHttp clients that answer HTTP digest challenges, one using the SIP registration's id
 * and password and one using its cloud domain with a token, both with response caching turned off.
 */
package com.pelmeto.rx

import android.util.Log
import com.burgstaller.okhttp.digest.DigestAuthenticator
import okhttp3.OkHttpClient

class HttpClientFactory {
    companion object {
        fun clientSec(registerSipResult: RegisterSipResult): OkHttpClient {
            val authenticator = DigestAuthenticator(com.burgstaller.okhttp.digest.Credentials(registerSipResult.id, registerSipResult.pwd))
            Log.i("OkHttp", "Secure client is using credentials: " + registerSipResult.id)
            return OkHttpClient.Builder().authenticator(authenticator).cache(null).build()
        }

        fun clientSecDownloadRubricaCloud(registerSipResult: RegisterSipResult, token: String): OkHttpClient {
            // The cloud domain acts as the digest user name and the token as the password.
            val credentials = com.burgstaller.okhttp.digest.Credentials(registerSipResult.cloudDomain, token)
            val authenticator = DigestAuthenticator(credentials)
            Log.i("OkHttp", "Secure client is using credentials: " + credentials.userName)
            return OkHttpClient.Builder().authenticator(authenticator).cache(null).build()
        }
    }
}
