-- Builds a MyWebView, shows it, prints each page's events and loads the saved page mht/home.mht.
local webView = luajava.newInstance("com.mirono.MyWebView", activity)
activity:setContentView(webView)

webView:setLuaWebEvents(luajava.createProxy("com.mirono.MyWebView$LuaWebEvents", {
    onPageStarted = function(view, url) print("page started: " .. url) end,
    onReceivedTitle = function(view, title) print("title: " .. tostring(title)) end,
    onPageFinished = function(view, url) print("page finished: " .. url) end,
}))

webView:loadUrl("@MHT(home)")
