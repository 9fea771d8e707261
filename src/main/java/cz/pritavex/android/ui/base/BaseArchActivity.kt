package cz.pritavex.android.ui.base

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import cz.pritavex.android.R

abstract class BaseArchActivity : AppCompatActivity() {

    /**
     * Puts [fragment] into the layout's container.
     */
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = false, allowStateLoss: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
    }
}
