// Part of the replacement backend stand-in (stubs/server): user lookup, friends and friend requests, groups and group members.
package linkserver;

import linkserver.Model.*;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class SocialApi {
    static void register(LinkServer s) {
        s.route("/s/user/get", SocialApi::findUser);
        s.route("/s/user/getUser", SocialApi::getUser);
        s.route("/s/userRelation/add", SocialApi::requestFriend);
        s.route("/s/userRelation/examine", SocialApi::examine);
        s.route("/s/userRelation/getfriendList", SocialApi::friendList);
        s.route("/s/userRelation/deleteFriend", SocialApi::deleteFriend);
        s.route("/s/group/add", SocialApi::createGroup);
        s.route("/s/group/get", SocialApi::myGroups);
        s.route("/s/group/getGroup", SocialApi::getGroup);
        s.route("/s/group/addGroup", SocialApi::joinGroup);
        s.route("/s/group/modify", SocialApi::renameGroup);
        s.route("/s/groupUser/add", SocialApi::addMembers);
        s.route("/s/groupUser/get", SocialApi::members);
        s.route("/s/groupUser/quit", SocialApi::quitGroup);
    }

    static Json face(User u) { return Json.of().with("id", u.id).with("nickName", u.nickName).with("headUrl", u.headUrl); }

    private static User other(Req r, String key) {
        User u = r.st.user(r.num(key, "该用户不存在"));
        if (u == null || u.pending) throw Req.refuse("该用户不存在");
        return u;
    }

    // ---- users ----

    static Object findUser(Req r) {
        User u = r.st.byAccount(r.need("account", "请输入账号"));
        if (u == null) return Json.fail("该用户不存在");
        return Json.ok("查询成功").with("user", face(u));
    }

    /** status: 1 friend, -1 not a friend, 0 the user themself. */
    static Object getUser(Req r) {
        User u = other(r, "selectId");
        int status = u.id == r.user.id ? 0 : r.st.friendsOf(r.user.id).contains(u.id) ? 1 : -1;
        return Json.ok("查询成功").with("status", status)
                .with("user", face(u).with("mobile", u.mobile).with("sex", u.sex).with("account", u.account).with("signature", u.signature));
    }

    // ---- friends ----

    static Object requestFriend(Req r) {
        User to = other(r, "friendId");
        if (to.id == r.user.id) throw Req.refuse("不能添加自己为好友");
        if (r.st.friendsOf(r.user.id).contains(to.id)) throw Req.refuse("对方已经是您的好友");
        r.st.requests.removeIf(q -> q.status == 0 && q.fromId == r.user.id && q.toId == to.id);
        FriendRequest q = new FriendRequest();
        q.fromId = r.user.id;
        q.toId = to.id;
        q.message = r.has("message") ? r.s("message") : r.user.nickName + "请求添加你为好友";
        q.time = System.currentTimeMillis();
        r.st.requests.add(q);
        return Json.ok("好友请求已经发送");
    }

    /** The receiver answers a waiting request from friendId: status 1 accepts, anything else refuses. */
    static Object examine(Req r) {
        long from = r.num("friendId", "好友请求不存在");
        FriendRequest q = null;
        for (FriendRequest x : r.st.requests) if (x.status == 0 && x.fromId == from && x.toId == r.user.id) q = x;
        if (q == null) throw Req.refuse("好友请求不存在");
        if (!r.s("status").equals("1")) { q.status = 2; return Json.ok("已拒绝"); }
        q.status = 1;
        r.st.friendsOf(r.user.id).add(from);
        r.st.friendsOf(from).add(r.user.id);
        return Json.ok("已添加为好友");
    }

    static Object friendList(Req r) {
        List<Json> rows = new ArrayList<>();
        for (long id : r.st.friendsOf(r.user.id)) rows.add(face(r.st.user(id)));
        return Json.ok("获取成功").with("friends", rows);
    }

    static Object deleteFriend(Req r) {
        long id = r.num("friendId", "对方不是您的好友");
        if (!r.st.friendsOf(r.user.id).remove(id)) throw Req.refuse("对方不是您的好友");
        r.st.friendsOf(id).remove(r.user.id);
        return Json.ok("删除成功");
    }

    // ---- groups ----

    private static Group group(Req r) {
        Group g = r.st.groups.get(r.num("groupId", "群组不存在"));
        if (g == null) throw Req.refuse("群组不存在");
        return g;
    }

    private static Set<Long> ids(Req r, String key) {
        Set<Long> out = new LinkedHashSet<>();
        for (String s : r.s(key).split(",")) {
            if (s.trim().isEmpty()) continue;
            try { out.add(Long.parseLong(s.trim())); } catch (NumberFormatException e) { throw Req.refuse("用户不存在"); }
        }
        return out;
    }

    private static void join(Group g, User u) {
        if (!g.members.contains(u.id)) { g.members.add(u.id); g.nickNames.put(u.id, u.nickName); }
    }

    static Json groupView(Group g) { return Json.of().with("id", g.id).with("name", g.name).with("imageUrl", g.imageUrl); }

    /** The creator and the chosen friends. */
    static Object createGroup(Req r) {
        Set<Long> ids = ids(r, "userIds");
        ids.remove(r.user.id);
        if (ids.isEmpty()) throw Req.refuse("请选择好友");
        List<User> chosen = new ArrayList<>();
        for (long id : ids) {
            User u = r.st.user(id);
            if (u == null || u.pending) throw Req.refuse("用户不存在");
            if (!r.st.friendsOf(r.user.id).contains(id)) throw Req.refuse("只能邀请好友入群");
            chosen.add(u);
        }
        Group g = new Group();
        g.id = r.st.nextId("group");
        g.ownerId = r.user.id;
        g.createTime = System.currentTimeMillis();
        join(g, r.user);
        for (User u : chosen) join(g, u);
        if (r.has("groupName")) g.name = r.s("groupName");
        else { List<String> n = new ArrayList<>(); for (long id : g.members) n.add(r.st.user(id).nickName); g.name = String.join("、", n); }
        r.st.groups.put(g.id, g);
        return Json.ok("创建成功").with("groups", Json.of().with("id", g.id).with("name", g.name));
    }

    static Object myGroups(Req r) {
        List<Json> rows = new ArrayList<>();
        for (Group g : r.st.groups.values()) if (g.members.contains(r.user.id)) rows.add(groupView(g));
        return Json.ok("获取成功").with("groups", rows);
    }

    /** status 1 = already a member, -1 = not; count = members. */
    static Object getGroup(Req r) {
        Group g = group(r);
        return Json.ok("获取成功").with("group", groupView(g)).with("status", g.members.contains(r.user.id) ? 1 : -1).with("count", g.members.size());
    }

    static Object joinGroup(Req r) {
        Group g = group(r);
        if (g.members.contains(r.user.id)) return Json.ok("您已在该群中");
        join(g, r.user);
        return Json.ok("加入成功");
    }

    static Object renameGroup(Req r) {
        Group g = group(r);
        if (!g.members.contains(r.user.id)) throw Req.refuse("您不是该群成员");
        g.name = r.need("groupName", "群名称不能为空");
        return Json.ok("修改成功");
    }

    static Object addMembers(Req r) {
        Group g = group(r);
        if (!g.members.contains(r.user.id)) throw Req.refuse("您不是该群成员");
        Set<Long> ids = ids(r, "userIds");
        ids.removeAll(g.members);
        if (ids.isEmpty()) throw Req.refuse("请选择好友");
        List<User> chosen = new ArrayList<>();
        for (long id : ids) {
            User u = r.st.user(id);
            if (u == null || u.pending) throw Req.refuse("用户不存在");
            chosen.add(u);
        }
        for (User u : chosen) join(g, u);
        return Json.ok("添加成功");
    }

    static Object members(Req r) {
        Group g = group(r);
        if (!g.members.contains(r.user.id)) throw Req.refuse("您不是该群成员");
        List<Json> rows = new ArrayList<>();
        for (long id : g.members) {
            User u = r.st.user(id);
            rows.add(face(u).with("groupNickName", g.nickNames.getOrDefault(id, u.nickName)));
        }
        return Json.ok("获取成功").with("users", rows);
    }

    /** Code 1 on success, -99 refused (the screen tests exactly those). */
    static Object quitGroup(Req r) {
        Group g = r.st.groups.get(r.num("groupId", "群组不存在"));
        if (g == null || !g.members.contains(r.user.id)) return Json.code(-99, "您不是该群成员");
        g.members.remove(Long.valueOf(r.user.id));
        g.nickNames.remove(r.user.id);
        if (g.members.isEmpty()) r.st.groups.remove(g.id);
        else if (g.ownerId == r.user.id) g.ownerId = g.members.get(0);
        return Json.ok("退出成功");
    }
}
