package cz.pritavex.android.ui.base

import android.view.MenuItem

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

    /**
     * The current fragment handles the back press first; else the activity does as usual.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container) as? BaseFragment<*, *>
        if (fragment?.onBackPressed() != true) super.onBackPressed()
    }

    /**
     * The up arrow acts as back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        onBackPressed()
        return true
    }
}
