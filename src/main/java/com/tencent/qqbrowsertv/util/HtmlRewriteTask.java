/*
 * Rewrites an HTML string with a list of replacement rules and then loads the result into the
 * owner's WebView under the owner's base URL. It runs as a Runnable posted by ResponseRewriter,
 * and it reads baseUrl, rules and webView from that owner. If the base URL does not parse, the
 * exception is swallowed and nothing is loaded.
 */
package com.tencent.qqbrowsertv.util;

import com.tencent.qqbrowsertv.util.WebViewHelper.ReplaceRule;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

final class HtmlRewriteTask implements Runnable {
	final ResponseRewriter owner;
	final String html;

	HtmlRewriteTask(final ResponseRewriter rw, final String html) {
		this.owner = rw;
		this.html = html;
	}

	@Override
	public final void run() {
		String modifiedHtml;
		try {
			final URL url = new URL(owner.baseUrl);
			modifiedHtml = html;
			if (owner.rules != null) {
				for (final Iterator<ReplaceRule> iterator = owner.rules.iterator(); iterator.hasNext(); ) {
					final ReplaceRule rule = (ReplaceRule) iterator.next();
					if (!StringUtils.isBlank(rule.pattern)) {
						// Only dot, parentheses and question mark are escaped before the pattern
						// is used as a regex, so "a.b(c)?" becomes "a\.b\(c\)\?"; any other regex
						// characters pass through unchanged.
						final String pattern = rule.pattern.replace(".", "\\.").replace("(", "\\(").replace(")", "\\)").replace("?", "\\?");
						modifiedHtml = modifiedHtml.replaceAll(pattern, rule.replacement);
					}
					if (!StringUtils.isBlank(rule.plainText)) {
						// plainText is matched literally, after the same rule's pattern step has
						// run on the text.
						modifiedHtml = modifiedHtml.replace(rule.plainText, rule.replacement);
					}
				}
			}
			owner.webView.loadDataWithBaseURL(url.toString(), modifiedHtml, "text/html", "utf-8", null);
		} catch (MalformedURLException e) {
		}
	}
}
