// Stand-in for the APICloud engine's web view (the engine is a host program, not rebuilt here).
// The engine hands one to each module it creates; this module only passes it on to UZModule.
package com.uzmap.pkg.uzcore;

public class UZWebView {
}
