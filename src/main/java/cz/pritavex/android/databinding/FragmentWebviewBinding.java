/*
 * Binds the fragment_webview layout, whose root is itself the WebView, so the root and the webview
 * field hold the same view. inflate builds the view, attaches it only when asked and a parent
 * exists, then hands it to bind, which casts it.
 */
package cz.pritavex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cz.pritavex.android.R;

/**
 * The view binding of layout/fragment_webview.xml, written by hand as the Android Gradle plugin would
 * generate it.
 */
public final class FragmentWebviewBinding implements ViewBinding {

    @NonNull
    private final WebView rootView;

    @NonNull
    public final WebView webview;

    private FragmentWebviewBinding(@NonNull WebView rootView, @NonNull WebView webview) {
        this.rootView = rootView;
        this.webview = webview;
    }

    @Override
    @NonNull
    public WebView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false so that the new root, not the parent, is returned; it
        // is added to the parent by hand below.
        View root = inflater.inflate(R.layout.fragment_webview, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentWebviewBinding bind(@NonNull View rootView) {
        // Throws ClassCastException when the root is not a WebView.
        WebView webview = (WebView) rootView;
        return new FragmentWebviewBinding(webview, webview);
    }
}
