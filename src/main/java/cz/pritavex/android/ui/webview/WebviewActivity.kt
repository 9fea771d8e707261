package cz.pritavex.android.ui.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import cz.pritavex.android.R
import cz.pritavex.android.ui.base.BaseArchActivity

import org.alfonz.utility.Logcat

/**
 * WebviewActivity. Contains WebviewFragment only!
 */

class WebviewActivity : BaseArchActivity() {
    //region variables =============================================================================
    protected lateinit var toolbar: Toolbar

    var toolbarTitle: TextView? = null
    var toolbarSubtitle: TextView? = null
    protected lateinit var toolbarProgressBar: ProgressBar
    //endregion

    //region lifecycle =============================================================================
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        val bundle = intent?.extras
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_URL_HARDLINK_OR_NOTIFICATION_URL)) {
                // onNewIntent does not replace the stored intent, so the new URL is copied into
                // it; later reads of getIntent() then see the URL that arrived last, not the one
                // the activity was first started with.
                getIntent().putExtra(EXTRA_URL_HARDLINK_OR_NOTIFICATION_URL,
                        bundle.getString(EXTRA_URL_HARDLINK_OR_NOTIFICATION_URL))
                replaceFragment(
                        WebviewFragment.newInstance(bundle.getString(EXTRA_URL_HARDLINK_OR_NOTIFICATION_URL)), false, true)

                Logcat.w("new intent")
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_webview_toolbar)

        // add the only view to this activity
        if (savedInstanceState == null) {
            // Only on first creation. After recreation the fragment manager restores the existing
            // fragment, and replacing it again would reset it.
            replaceFragment(WebviewFragment.newInstance(intent.getStringExtra(EXTRA_URL_HARDLINK_OR_NOTIFICATION_URL)))
        }

        // actionbar
        setupNavigationBack()

        // views
        toolbarTitle = findViewById(R.id.toolbar_title)
        toolbarSubtitle = findViewById(R.id.toolbar_subtitle)
        // toolbarProgressBar is lateinit, so calling setToolbarLoaderVisibility before this line
        // throws UninitializedPropertyAccessException.
        toolbarProgressBar = findViewById(R.id.toolbar_progress_bar)
    }


    //endregion

    //region public ================================================================================

    fun setToolbarLoaderVisibility(visible: Boolean) {
        if (visible) {
            toolbarProgressBar.visibility = View.VISIBLE
        } else {
            toolbarProgressBar.visibility = View.GONE
        }
    }

    //endregion

    //region private ===============================================================================

    // sets the toolbar as the action bar, with a back button
    fun setupNavigationBack() {
        // Must run after setContentView, or the toolbar lookup finds nothing.
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setHomeAsUpIndicator(R.drawable.ic_back)
        }

    }

    // without a subtitle the title is centered vertically and the subtitle hidden
    fun setToolbarTitleAndSubtitle(title: String?, subtitle: String?) {
        toolbarTitle?.text = title
        toolbarSubtitle?.text = subtitle
        // Null and "" are treated alike, so both hide the subtitle.
        if (subtitle.isNullOrEmpty()) {
            toolbarTitle?.gravity = Gravity.CENTER_VERTICAL
            toolbarSubtitle?.visibility = View.GONE
        } else {
            toolbarTitle?.gravity = Gravity.BOTTOM
            toolbarSubtitle?.visibility = View.VISIBLE
        }
    }

    //endregion

    //region tools =================================================================================

    companion object {
        // intent extras
        private const val EXTRA_URL_HARDLINK_OR_NOTIFICATION_URL =
                "EXTRA_URL_HARDLINK_OR_NOTIFICATION_URL"

        /**
         * Standard intent factory method to avoid code duplication. Helps constructing intent to call activity with
         * necessary data arguments as extras.
         * @param context activity context (activity)
         * @param urlHardlinkOrNotificationUrl hardlink slug or notification url
         */
        fun getIntent(context: Context, urlHardlinkOrNotificationUrl: String?): Intent {
            val intent = Intent(context, WebviewActivity::class.java)
            // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought to the top
            // and receives the URL through onNewIntent instead of a second instance being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // NEW_TASK lets start() be called with a non-Activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            Logcat.w("EXTRA_URL_HARDLINK_OR_NOTIFICATION_URL: $urlHardlinkOrNotificationUrl")
            intent.putExtra(EXTRA_URL_HARDLINK_OR_NOTIFICATION_URL, urlHardlinkOrNotificationUrl)
            return intent
        }

        /**
         * Starts activity with all necessary parameters/arguments.
         */
        fun start(context: Context, urlHardlinkOrNotificationUrl: String?) {
            context.startActivity(getIntent(context, urlHardlinkOrNotificationUrl))
        }
    }
    //endregion

}
