// Part of the replacement backend stand-in (stubs/server): labels, news channels, news, user articles and gold, the human community.
package linkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import linkserver.Model.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ContentApi {
    static final int POST_GOLD = 10, MAX_COMMUNITY_IMAGES = 3;

    static void register(LinkServer s) {
        s.route("/s/label/getLabelList", ContentApi::channels);
        s.route("/s/label/setLabel", ContentApi::setChannels);
        s.route("/s/news/getNewsList", ContentApi::news);
        s.route("/s/usernews/issueUserNewsAndroid", ContentApi::issueUserNews);
        s.route("/s/usernews/getUserNewsList", ContentApi::userNewsList);
        s.route("/s/gold/postGold", ContentApi::postGold);
        s.route("/s/label/getRootNodeLabel", ContentApi::rootLabels);
        s.route("/s/label/getLabelByRootNodeId", ContentApi::secondLabels);
        s.route("/s/label/getLabelsByRootNodeId", ContentApi::labelsUnderRoot);
        s.route("/s/label/getChildrenLabelsByParentId", ContentApi::childLabels);
        s.route("/s/label/setHobbyLabel", ContentApi::setHobbies);
        s.route("/s/label/getHoppyUserLabel", ContentApi::hobbyTabs);
        s.route("/s/label/getHotLabel", ContentApi::hotLabels);
        s.route("/s/friendhome/index", ContentApi::communityHome);
        s.route("/s/friendhome/search", ContentApi::search);
        s.route("/s/community/getCommunityList", r -> communities(r, "hot"));
        s.route("/s/community/getCommunityListByTime", r -> communities(r, "time"));
        s.route("/s/community/getCommunityListByDistance", r -> communities(r, "distance"));
        s.route("/s/community/addCommunityAndroid", ContentApi::addCommunity);
    }

    private static List<Json> names(Iterable<String> names, String key) {
        List<Json> out = new ArrayList<>();
        for (String n : names) out.add(Json.of().with(key, n));
        return out;
    }

    /** Stores image1..imageN; answers the content as HTML (text escaped) with each "☆imageK☆" an img of the stored path. */
    private static String images(Req r, String content, List<String> into, int max) {
        int n;
        try { n = r.has("contentImageNumber") ? Integer.parseInt(r.s("contentImageNumber")) : 0; } catch (NumberFormatException e) { throw Req.refuse("参数错误"); }
        while (r.has("image" + (n + 1))) n++;
        if (n > max) throw Req.refuse("目前只能传递三张图片");
        content = LinkServer.esc(content);
        for (int k = 1; k <= n; k++) {
            String path = r.st.upload(r.need("image" + k, "图片上传失败"));
            into.add(path);
            content = content.replace("☆image" + k + "☆", "<img src=\"" + path + "\">");
        }
        return content;
    }

    // ---- news channels and news (discover) ----

    static Object channels(Req r) {
        return Json.ok("获取成功").with("userLabels", names(r.user.channels, "labelName")).with("lables", names(r.st.seed.channels, "name"));
    }

    static Object setChannels(Req r) {
        Set<String> chosen = new LinkedHashSet<>();
        for (String s : r.s("labelNames").split(",")) {
            if (s.trim().isEmpty()) continue;
            if (!r.st.seed.channels.contains(s.trim())) throw Req.refuse("频道不存在：" + s.trim());
            chosen.add(s.trim());
        }
        if (chosen.isEmpty()) throw Req.refuse("请至少选择一个频道");
        r.user.channels.clear();
        r.user.channels.addAll(chosen);
        return Json.ok("设置成功");
    }

    /** News of a channel (the first channel, "推荐", lists all), pages of pageSize (10). */
    static Object news(Req r) {
        String label = r.s("labelName");
        boolean all = label.isEmpty() || (!r.st.seed.channels.isEmpty() && label.equals(r.st.seed.channels.get(0)));
        List<News> hits = new ArrayList<>();
        for (News n : r.st.seed.news) if (all || label.equals(n.labelName)) hits.add(n);
        int size;
        try { size = r.has("pageSize") ? Math.max(1, Math.min(50, Integer.parseInt(r.s("pageSize")))) : 10; } catch (NumberFormatException e) { size = 10; }
        List<Json> rows = new ArrayList<>();
        for (News n : Json.page(hits, r.pageNo(), size)) {
            Json row = Json.of().with("id", n.id).with("title", n.title).with("source", n.source).with("imgNumber", n.imgNumber)
                    .with("labelName", n.labelName).with("url", r.abs("/v/news/detail?id=" + n.id));
            for (int i = 0; i < n.images.size(); i++) row.with("imgUrl" + (i + 1), r.abs(n.images.get(i)));
            rows.add(row);
        }
        return Json.ok("获取成功").with("newes", rows);
    }

    // ---- user articles and gold ----

    static Object issueUserNews(Req r) {
        String title = r.need("title", "输入内容不能为空");
        String content = r.need("content", "输入内容不能为空");
        UserNews n = new UserNews();
        n.content = images(r, content, n.images, 20);
        n.id = r.st.nextId("usernews");
        n.userId = r.user.id;
        n.type = r.has("type") ? r.s("type") : "1";
        n.title = title;
        n.createTime = System.currentTimeMillis();
        r.st.userNews.add(n);
        return Json.ok("发布成功，等待审核");
    }

    static Object userNewsList(Req r) {
        List<Json> rows = new ArrayList<>();
        for (int i = r.st.userNews.size() - 1; i >= 0; i--) {
            UserNews n = r.st.userNews.get(i);
            if (n.userId != r.user.id) continue;
            rows.add(Json.of().with("id", n.id).with("title", n.title).with("createTime", n.createTime)
                    .with("auditStateValue", n.auditStateValue).with("url", r.abs("/v/usernews/detail?id=" + n.id)));
        }
        return Json.ok("获取成功").with("usernewes", rows);
    }

    /** Gold for an article posted and not yet rewarded. */
    static Object postGold(Req r) {
        for (UserNews n : r.st.userNews)
            if (n.userId == r.user.id && !n.rewarded) {
                n.rewarded = true;
                r.user.gold += POST_GOLD;
                return Json.ok("获得" + POST_GOLD + "金币").with("gold", POST_GOLD);
            }
        return Json.fail("暂无可领取的金币");
    }

    // ---- label tree and hobby labels ----

    private static Label root(Req r, String key) {
        Label l = r.st.label(r.num(key, "标签不存在"));
        if (l == null || l.level != 1) throw Req.refuse("标签不存在");
        return l;
    }

    private static List<String> hobbies(User u, long rootId) {
        List<String> out = new ArrayList<>();
        for (Hobby h : u.hobbies) if (h.rootNodeId == rootId) out.add(h.labelName);
        return out;
    }

    static Object rootLabels(Req r) {
        List<Json> rows = new ArrayList<>();
        for (Label l : r.st.seed.labels)
            rows.add(Json.of().with("id", l.id).with("name", l.name).with("imageUrl", l.imageUrl).with("children", names(hobbies(r.user, l.id), "labelName")));
        return Json.ok("获取成功").with("labels", rows);
    }

    static Object secondLabels(Req r) {
        Label root = root(r, "labelId");
        List<Json> rows = new ArrayList<>();
        for (Label c : root.children) rows.add(Json.of().with("id", c.id).with("name", c.name));
        return Json.ok("获取成功").with("labels", rows).with("userLabels", names(hobbies(r.user, root.id), "labelName"));
    }

    /** Every third-level label under a root, and the user's own labels there. */
    static Object labelsUnderRoot(Req r) {
        Label root = root(r, "rootNodeId");
        Set<String> out = new LinkedHashSet<>();
        for (Label l : r.st.labels) if (l.rootId == root.id && l.level == 3) out.add(l.name);
        out.addAll(hobbies(r.user, root.id));
        return Json.ok("获取成功").with("labels", names(out, "name"));
    }

    static Object childLabels(Req r) {
        Label p = r.st.label(r.num("labelId", "标签不存在"));
        if (p == null) throw Req.refuse("标签不存在");
        List<Json> rows = new ArrayList<>();
        for (Label c : p.children) rows.add(Json.of().with("id", c.id).with("name", c.name));
        return Json.ok("获取成功").with("labels", rows);
    }

    /** Replaces the user's labels under rootNodeId with labelJSONArray [{labelName, rootNodeId}]. */
    static Object setHobbies(Req r) {
        Label root = root(r, "rootNodeId");
        Set<String> chosen = new LinkedHashSet<>();
        try {
            JsonArray a = JsonParser.parseString(r.has("labelJSONArray") ? r.s("labelJSONArray") : "[]").getAsJsonArray();
            for (JsonElement e : a) {
                JsonObject o = e.getAsJsonObject();
                String name = o.has("labelName") ? o.get("labelName").getAsString().trim() : "";
                if (!name.isEmpty()) chosen.add(name);
            }
        } catch (RuntimeException e) { throw Req.refuse("参数错误"); }
        r.user.hobbies.removeIf(h -> h.rootNodeId == root.id);
        for (String n : chosen) r.user.hobbies.add(new Hobby(n, root.id));
        return Json.ok("设置成功");
    }

    /** A section's tabs: the user's labels under the root, or its second-level labels when the user has none. */
    static Object hobbyTabs(Req r) {
        Label root = root(r, "rootNodeId");
        List<String> tabs = hobbies(r.user, root.id);
        if (tabs.isEmpty()) for (Label c : root.children) tabs.add(c.name);
        return Json.ok("获取成功").with("userLabels", names(tabs, "labelName"));
    }

    static Object hotLabels(Req r) { return Json.ok("获取成功").with("hotLabels", names(r.st.seed.hotLabels, "name")); }

    // ---- community ----

    static Json communityView(State st, Community c) {
        User u = st.user(c.userId);
        return Json.of().with("id", c.id).with("title", c.title).with("readNumber", c.readNumber).with("address", c.address)
                .with("titleImageUrl", c.images.isEmpty() ? "" : c.images.get(0)).with("contentImageNumber", c.images.size())
                .with("labelName", c.labelName).with("rootNodeId", c.rootNodeId).with("createTime", Json.time(c.createTime))
                .with("nickName", u == null ? "" : u.nickName).with("headUrl", u == null ? "" : u.headUrl);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Double coordinate(Req r, String key) {
        try { return r.has(key) ? Double.valueOf(r.s(key)) : null; } catch (NumberFormatException e) { return null; }
    }

    /** A post's label matches the label asked for, or lies under it in the tree (a section tab may be a second-level label). */
    static boolean within(State st, String label, String postLabel) {
        if (label.isEmpty() || label.equals(postLabel)) return true;
        for (Label l : st.labels)
            if (l.name.equals(postLabel))
                for (Label p = st.label(l.parentId); p != null; p = st.label(p.parentId)) if (p.name.equals(label)) return true;
        return false;
    }

    /** Sorted by reads ("hot"), newest first ("time") or nearest first ("distance"); optional labelName/rootNodeId. */
    static List<Community> sorted(Req r, String order) { return sorted(r, order, r.s("labelName"), r.s("rootNodeId")); }

    static List<Community> sorted(Req r, String order, String label, String root) {
        List<Community> list = new ArrayList<>();
        for (Community c : r.st.communities)
            if (within(r.st, label, c.labelName) && (root.isEmpty() || root.equals(String.valueOf(c.rootNodeId)))) list.add(c);
        Comparator<Community> newest = Comparator.comparingLong((Community c) -> c.createTime).thenComparingLong(c -> c.id).reversed();
        if (order.equals("hot")) list.sort(Comparator.comparingInt((Community c) -> c.readNumber).reversed().thenComparing(newest));
        else if (order.equals("time")) list.sort(newest);
        else {
            Double lng = coordinate(r, "longitude"), lat = coordinate(r, "latitude");
            if (lng == null || lat == null) throw Req.refuse("无法获取您的位置");
            list.sort(Comparator.comparingDouble(c -> c.latitude == null || c.longitude == null ? Double.MAX_VALUE : distance(lat, lng, c.latitude, c.longitude)));
        }
        return list;
    }

    static Object communities(Req r, String order) {
        List<Json> rows = new ArrayList<>();
        for (Community c : Json.page(sorted(r, order), r.pageNo(), 10)) rows.add(communityView(r.st, c));
        return Json.ok("获取成功").with("communities", rows);
    }

    static Object communityHome(Req r) {
        List<Json> labels = new ArrayList<>();
        for (Label l : r.st.seed.labels) labels.add(Json.of().with("id", l.id).with("name", l.name).with("imageUrl", l.imageUrl));
        List<Json> rows = new ArrayList<>();
        for (Community c : Json.page(sorted(r, "hot"), 1, 10)) rows.add(communityView(r.st, c));
        return Json.ok("获取成功").with("labels", labels).with("communities", rows);
    }

    static Object addCommunity(Req r) {
        String label = r.need("labelName", "请选择您的标签");
        String title = r.need("title", "输入内容不能为空");
        String content = r.need("content", "输入内容不能为空");
        Label root = root(r, "rootNodeId");
        Community c = new Community();
        c.content = images(r, content, c.images, MAX_COMMUNITY_IMAGES);
        c.id = r.st.nextId("community");
        c.userId = r.user.id;
        c.title = title;
        c.labelName = label;
        c.rootNodeId = root.id;
        c.address = r.s("address");
        c.longitude = coordinate(r, "longitude");
        c.latitude = coordinate(r, "latitude");
        c.createTime = System.currentTimeMillis();
        r.st.communities.add(c);
        return Json.ok("发布成功");
    }

    /** Users by nickname or hobby label, posts by title, content or label. */
    static Object search(Req r) {
        String q = r.need("labelName", "请输入搜索内容");
        List<Json> users = new ArrayList<>();
        for (User u : r.st.users.values()) {
            if (u.pending) continue;
            boolean hit = u.nickName != null && u.nickName.contains(q);
            for (Hobby h : u.hobbies) hit |= h.labelName.equals(q);
            if (hit) users.add(SocialApi.face(u));
        }
        List<Json> posts = new ArrayList<>();
        for (Community c : sorted(r, "time", "", ""))
            if (c.title.contains(q) || c.content.contains(q) || q.equals(c.labelName)) posts.add(communityView(r.st, c));
        return Json.ok("获取成功").with("users", users).with("communities", posts);
    }
}
