/*
 * Shows a web page in a WebView whose address comes from the server. onViewCreated reads the base
 * URL from shared preferences and calls getUrl, which sends the stored user token through Retrofit
 * and hands the returned URL to initwebView. After a page finishes loading, a pending end point is
 * opened once under BaseUrl + "/user/", and a navigation listener is registered with MainActivity.
 * When the page asks for a file, the request is held in param and uploadCallback while storage
 * permission and the system chooser run, and the result returns through onRequestPermissionsResult
 * or onActivityResult. onDestroyView detaches and destroys the WebView.
 */
package com.global.skillindia.teacher

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.global.skillindia.teacher.Dto.GetUrlDto
import com.global.skillindia.teacher.Dto.Helpers
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The key text is an ordinary string, so callers must put the end point under exactly this string
 * for onCreate to find it.
 */
private const val ARG_PARAM1 = "R.id.live_classes"
private const val ARG_PARAM2 = "param2"

class LoadUrlFragment : Fragment() {
    /**
     * Set together with uploadCallback in onShowFileChooser and used to build the chooser intent,
     * so it must be set before openImageChooserActivity runs.
     */
    private var param : WebChromeClient.FileChooserParams? = null
    /**
     * Holds the page's pending file request; it is always set back to null after a value is
     * delivered, so each request is answered once.
     */
    private var uploadCallback: ValueCallback<Array<Uri>>? = null
    /**
     * A path opened once under BaseUrl + "/user/" after the first page finishes; null means there
     * is nothing left to open.
     */
    var end_Point : String? = null
    companion object{
        /**
         * Lives in the companion, so it is shared by every instance of this fragment and stays
         * true after any page has finished loading.
         */
        var webInstantiated = false
    }

    /**
     * Stays empty until onViewCreated reads "baseUrl". It is used both as the API base in getUrl
     * and as the prefix of page URLs.
     */
    var BaseUrl : String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("view","view created")
        arguments?.let {
            end_Point = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_load_url, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sharedPreference =  activity!!.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE)
        // Must be read before getUrl, which builds its API address from BaseUrl.
        BaseUrl = sharedPreference.getString("baseUrl","")
        getUrl()
    }
    /**
     * Installs the clients again each time it is called, including the nested call from
     * onPageFinished that opens the end point.
     */
    fun initwebView(url: String){
        val webView = requireView().findViewById<WebView>(R.id.wv_admin)
        if(webView != null) {
            webView.settings.allowContentAccess = true
            webView.settings?.domStorageEnabled = true
            webView.settings?.allowFileAccess = true
            webView.settings?.javaScriptEnabled = true
            webView.settings?.useWideViewPort = true
            webView.settings?.loadWithOverviewMode = true

            webView.webChromeClient = object : WebChromeClient() {

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // Progress runs from 0 to 100 for the current page load.
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.setProgress(newProgress)
                }

                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    // kept until the chooser returns in onActivityResult
                    uploadCallback = filePathCallback
                    param = fileChooserParams
                    checkforPermission()
                    // Returning true means this fragment has taken the request, so uploadCallback
                    // must be answered later, with files or with null.
                    return true
                }
            }

            webView.webViewClient = object : WebViewClient() {
                // At the first page start the initial spinner is replaced by the progress bar, and
                // the WebView is made visible.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    webView?.visibility = View.VISIBLE
                    requireView().findViewById<ProgressBar>(R.id.initial_progressBar)?.visibility = View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
                    webInstantiated = true
                    // end_Point is cleared after one use so that the reload's own onPageFinished
                    // does not open it again. For example, end_Point "live" loads BaseUrl +
                    // "/user/live", and the next finish sees null.
                    if(end_Point != null) {
                        initwebView(BaseUrl + "/user/" + end_Point)
                        end_Point = null
                    }

                    (activity as MainActivity).onNavClickListner(object  : OnNavClickListner {
                        override fun onClick(url: String) {
                            // Existing back history is dropped before the navigation target loads.
                            webView.clearHistory()
                            webView.loadUrl(BaseUrl  + "/user/" + url)
                        }

                        override fun onBack() {
                            // When there is no web history left, finishAffinity closes this
                            // activity and the activities below it in the same task.
                            if(webView.canGoBack()){
                                webView.goBack()
                            }else{
                                activity!!.finishAffinity()
                            }
                        }
                    })
                }
            }

            webView.loadUrl(url)
        }
    }

    /**
     * Builds a fresh Retrofit client on each call, using lenient Gson and no HTTP logging. The
     * token defaults to "" when it is absent, and the reply arrives asynchronously through the
     * Callback.
     */
    private fun getUrl(){
        val gson = GsonBuilder().setLenient().create()
        val client = OkHttpClient.Builder().addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)).build()
        val token = context!!.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE).getString("userToken","")
        Retrofit.Builder().baseUrl("$BaseUrl" + "/api/")
                .client(client).addConverterFactory(GsonConverterFactory.create(gson)).build().create(Api::class.java)
                .geturl(token).enqueue(object : Callback<GetUrlDto> {
                    override fun onFailure(call: Call<GetUrlDto>, t: Throwable) {
                        // The screen may have been left before the answer came.
                        if (context == null) return
                        Toast.makeText(context!!, t.message, Toast.LENGTH_LONG).show()
                    }

                    override fun onResponse(call: Call<GetUrlDto>, response: Response<GetUrlDto>) {
                        // The fragment's view may be gone by the time the reply arrives, and
                        // initwebView relies on requireView, so the reply is dropped.
                        if (view == null) return
                        if (response.body() != null) {
                            // Only an ack of exactly 0 counts as a refusal and shows msg; a null
                            // ack or any other value loads url, so url must be present in that
                            // case. For example, ack 0 shows a toast, while ack 1 loads the page.
                            if (response.body()!!.ack != null && response.body()!!.ack == 0) Toast.makeText(context!!, response.body()!!.msg, Toast.LENGTH_LONG).show()
                            else {
                                initwebView(response.body()!!.url!!)
                            }
                        }
                    }
                })
    }

    private fun openImageChooserActivity() {
        // Request code 100 is matched in onActivityResult; the permission request reuses 100
        // through a separate callback.
        startActivityForResult(param!!.createIntent(), 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Files are delivered only for a successful chooser result with data. In every other case
        // null is delivered, so the page is not left waiting.
        if (Activity.RESULT_OK == resultCode && requestCode == 100 && null != data) {
            if (null == uploadCallback) return
            uploadCallback!!.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            uploadCallback = null
        } else {
            uploadCallback?.let {
                uploadCallback!!.onReceiveValue(null)
            }
            uploadCallback = null
        }
    }

    private fun checkforPermission() {
        // When the permission is missing, the flow continues in onRequestPermissionsResult;
        // otherwise the chooser opens right away.
        if (ContextCompat.checkSelfPermission(context!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 100)
        } else {
            openImageChooserActivity()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, which happens when the request is interrupted, is handled the
        // same as a denial.
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openImageChooserActivity()
        } else {
            // Denied: the page is told that no file was chosen, so it can ask again.
            uploadCallback?.onReceiveValue(null)
            uploadCallback = null
        }
    }

    override fun onDestroyView() {
        // The WebView is detached from its parent before destroy(), as WebView requires.
        // Looked up once: after removeView the WebView is no longer found under the fragment's view.
        val webView = requireView().findViewById<WebView>(R.id.wv_admin)
        // The WebView's parent must be the ConstraintLayout with the id parent for removeView to
        // detach it.
        requireView().findViewById<ConstraintLayout>(R.id.parent).removeView(webView)
        webView.removeAllViews()
        webView.destroy()
        super.onDestroyView()
    }
}
