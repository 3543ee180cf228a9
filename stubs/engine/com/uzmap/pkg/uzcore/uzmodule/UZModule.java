// Stand-in for the APICloud engine's module base class: only the members this module calls.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.UZWebView;

public abstract class UZModule {
	protected final UZWebView mWebView;

	public UZModule(UZWebView webView) {
		mWebView = webView;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Called by the engine when the window that holds the module is closed. */
	protected void onClean() {
	}

	public void removeViewFromCurWindow(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
