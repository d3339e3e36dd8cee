/*
 * Edits rich text in a WebView that loads a fixed page with one contenteditable div and a bridge
 * object named RE. The Java side keeps its own copy of the HTML: setHtml writes it directly, and
 * the page's input handler overwrites it on each edit. Every script goes through exec, which
 * queues scripts until onPageFinished flushes them in order.
 */
package com.cyvanix.house.ui.view.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Rich text editor: a contenteditable page in a WebView. The page reports each edit back, so
 * getHtml() always has the current content; calls made before the page is loaded wait for it.
 */
public class RichEditor extends WebView {

    /**
     * The placeholder shows through CSS while the div is empty, and images are limited to the page
     * width.
     */
    private static final String PAGE = "<html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width,user-scalable=no\"/>"
            + "<style>img{max-width:100%;}#editor{min-height:100%;outline:none;}"
            + "#editor:empty:before{content:attr(placeholder);color:#999;}</style></head>"
            + "<body><div id=\"editor\" contenteditable=\"true\"></div><script>"
            + "var editor=document.getElementById('editor');"
            + "editor.addEventListener('input',function(){RE.onTextChange(editor.innerHTML);});"
            + "</script></body></html>";

    /**
     * volatile because the bridge calls onTextChange on a WebView thread, not the UI thread.
     */
    private volatile String html = "";
    private boolean loaded;
    private final List<String> pending = new ArrayList<>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "RE");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loaded = true;
                // Runs queued scripts in call order; for example, a placeholder set before setHtml
                // still runs first.
                for (String script : pending) {
                    evaluateJavascript(script, null);
                }
                pending.clear();
            }
        });
        loadDataWithBaseURL(null, PAGE, "text/html", "utf-8", null);
    }

    /**
     * Called by the page on every edit with the editor's new HTML.
     */
    @JavascriptInterface
    public void onTextChange(String text) {
        html = text;
    }

    public void initEditor() {
        requestFocus();
        exec("editor.focus();");
    }

    public void setEditorFontSize(int size) {
        exec("document.body.style.fontSize='" + size + "px';");
    }

    public void setEditorBackgroundColor(int color) {
        setBackgroundColor(color);
        // Masking drops the alpha: 0xFF336699 gives "#336699".
        exec("document.body.style.backgroundColor='" + String.format("#%06X", 0xFFFFFF & color) + "';");
    }

    public void setPlaceholder(String placeholder) {
        // toJSONString turns the Java string into a quoted, escaped JS literal.
        exec("editor.setAttribute('placeholder'," + JSON.toJSONString(placeholder) + ");");
    }

    public void setHtml(String content) {
        // Updated at once, so getHtml matches before the page reports back.
        html = content;
        exec("editor.innerHTML=" + JSON.toJSONString(content) + ";");
    }

    public String getHtml() {
        return html;
    }

    public void insertImage(String url, String alt) {
        // Appends to the last known HTML and rewrites the whole editor, so the image always lands
        // at the end.
        setHtml(html + "<img src=\"" + url + "\" alt=\"" + alt + "\"/>");
    }

    private void exec(String script) {
        if (loaded) {
            evaluateJavascript(script, null);
        } else {
            pending.add(script);
        }
    }
}
