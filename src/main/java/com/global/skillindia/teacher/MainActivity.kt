/*
 * Hosts a bottom navigation bar that swaps fragments inside frame_layout, starting with
 * LoadUrlFragment. A fragment can register an OnNavClickListner to receive the "courses" and
 * "live_classes" taps and back presses; without one, the activity loads fragments itself.
 * isOnHomeFrag records whether the home tab is shown and isNavClicked whether live classes was
 * asked for. onBackPressed reads both flags to choose between loading live classes, forwarding to
 * the listener, or finishing the task.
 */
package com.global.skillindia.teacher

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.webkit.ValueCallback

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    /**
     * Set by onNavClickListner and cleared when the profile tab replaces the fragment; while it is
     * null, taps and back presses are handled here.
     */
    private var listner: OnNavClickListner? = null
    private var uploadCallback: ValueCallback<Array<Uri?>>? = null
    private var isNavClicked = false
    private var isOnHomeFrag = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<BottomNavigationView>(R.id.bottom_nav).setOnNavigationItemSelectedListener { menuitem: MenuItem ->
            when (menuitem.itemId) {

                R.id.upload -> {
                    // A repeat tap while home is already shown falls through to false, so the tab
                    // is not reselected.
                    if (!isOnHomeFrag) {
                        if (listner != null)
                            listner!!.onClick("courses")
                        else
                            loadFragment(LoadUrlFragment())
                       isOnHomeFrag=true
                        return@setOnNavigationItemSelectedListener true
                    }
                }

                R.id.profile -> {
                    loadFragment(AccountFragment())
                    listner = null
                    isOnHomeFrag = false
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.live_classes ->{
                    if (listner != null)
                        listner!!.onClick("live_classes")
                    else {
                        isNavClicked=true
                        // Back handling sees isNavClicked and calls loadLiveClasses rather than
                        // finishing.
                        onBackPressed()
                    }
                    isOnHomeFrag = false
                    return@setOnNavigationItemSelectedListener true
                }

            }
            false
        }


        // First fragment shown, matching isOnHomeFrag's initial true.
        loadFragment(LoadUrlFragment())

    }

    private fun loadFragment(fragment: Fragment): Int {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame_layout, fragment)
        return transaction.commit()
    }

    fun onNavClickListner(listner: OnNavClickListner) {
        this.listner = listner
    }


    /**
     * Example: tapping profile and then live classes leaves AccountFragment shown with
     * isNavClicked true, so this resets the flag and loads live classes instead of finishing.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.findFragmentById(R.id.frame_layout) is AccountFragment){
            if (isNavClicked) {
                isNavClicked = false
                loadLiveClasses()
            } else {
                finishAffinity()
            }
        }else {
            if (isOnHomeFrag) {
                if (!isNavClicked) {
                    // With no registered listener, back on home closes every activity in the task.
                    listner?.onBack() ?: finishAffinity()
                } else {
                    loadLiveClasses()
                }
            } else {
                // Off the home tab, back goes only to the listener; with none registered, nothing
                // happens.
                listner?.onBack()
            }
        }
    }

@SuppressLint("ResourceType")
fun loadLiveClasses(): Int {
    val fragment = LoadUrlFragment()
    val bundle = Bundle()
    // The argument key is the literal text "R.id.live_classes", not a resource id, so whatever
    // reads the arguments needs this same string.
    bundle.putString("R.id.live_classes", "live_classes")
    fragment.arguments = bundle
    return loadFragment(fragment)
}

}
