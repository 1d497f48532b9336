(function (pageUrl, site) {
  window.x5tvMainPage = function (html) {
    var m = /<(?:video|source)\b[^>]*\bsrc\s*=\s*["']([^"']+)["']/i.exec(html)
        || /["']((?:https?:)?\/\/[^"'\s]+?\.(?:mp4|m3u8)(?:\?[^"'\s]*)?)["']/i.exec(html);
    var url = '';
    if (m) {
      try {
        url = new URL(m[1], pageUrl).href;
      } catch (e) {
        url = m[1];
      }
    }
    x5tv.callback(url);
  };
  x5tv.sendHttpRequest(pageUrl, 'x5tvMainPage');
})('$1', '$2');
