// Part of the replacement backend stand-in (stubs/server): the web pages the app's WebViews load (minimal HTML, titled by the path).
package linkserver;

import linkserver.Model.*;

import static linkserver.LinkServer.esc;

/**
 * Any GET under /s/ or /v/ that is not a JSON route answers a page titled by its path (/s/ pages need userId + sign
 * in the query, else 403); the pages below also show some content.
 */
final class WebPages {
    static void register(LinkServer s) {
        s.page("/s/buyshop/getShopList", WebPages::shopList);
        s.page("/s/shop/getShop", WebPages::myShop);
        s.page("/v/user/agreement", r -> "<p>Link 用户协议：使用本应用即表示您同意遵守本协议及隐私政策。</p>");
        s.page("/v/knownews/getKnowNews", WebPages::knowNews);
        s.page("/v/news/detail", WebPages::news);
        s.page("/v/usernews/detail", WebPages::userNews);
        s.page("/v/community/getCommunity", WebPages::community);
        s.page("/v/share/register", r -> "<p>邀请码：<span id=\"referralCode\">" + esc(r.s("referralCode")) + "</span></p>");
    }

    private static long id(Req r, String key) {
        try { return Long.parseLong(r.s(key)); } catch (NumberFormatException e) { return -1; }
    }

    static String shopList(Req r) {
        StringBuilder b = new StringBuilder("<ul class=\"shops\">");
        for (Shop s : r.st.shops)
            b.append("<li data-id=\"").append(s.id).append("\">").append(esc(s.name)).append(" · ")
                    .append(Math.round(s.discount * 100) / 10.0).append("折 · ").append(esc(s.address)).append("</li>");
        return b.append("</ul>").toString();
    }

    static String myShop(Req r) {
        Shop s = r.st.shopOf(r.user);
        return s == null ? "<p>您还不是商家，请联系我们！</p>" : "<p class=\"shop\">" + esc(s.name) + "</p><img src=\"" + esc(s.qrUrl) + "\">";
    }

    static String knowNews(Req r) {
        for (KnowNews k : r.st.seed.knowNews)
            if (k.id == id(r, "id")) return "<h2>" + esc(k.title) + "</h2><p>" + esc(k.createTime) + "</p><p>" + esc(k.content) + "</p>";
        return "<p>内容不存在</p>";
    }

    static String news(Req r) {
        for (News n : r.st.seed.news)
            if (n.id == id(r, "id")) return "<h2>" + esc(n.title) + "</h2><p>" + esc(n.source) + "</p><p>" + esc(n.content) + "</p>";
        return "<p>内容不存在</p>";
    }

    /** Stored article HTML (its images already point at /upload/...). */
    static String userNews(Req r) {
        for (UserNews n : r.st.userNews)
            if (n.id == id(r, "id")) return "<h2>" + esc(n.title) + "</h2><div>" + n.content + "</div>";
        return "<p>内容不存在</p>";
    }

    static String community(Req r) {
        for (Community c : r.st.communities)
            if (c.id == id(r, "communityId")) {
                c.readNumber++;
                return "<h2>" + esc(c.title) + "</h2><p>" + esc(c.labelName) + " · " + esc(c.address) + " · 阅读 " + c.readNumber
                        + "</p><div>" + c.content + "</div>";
            }
        return "<p>内容不存在</p>";
    }
}
