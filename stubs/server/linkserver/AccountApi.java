// Part of the replacement backend stand-in (stubs/server): accounts — SMS, registration, logins, WeChat, password, profile, sub-accounts.
package linkserver;

import linkserver.Model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

final class AccountApi {
    static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    static final int MAX_SUBS = 5;

    static void register(LinkServer s) {
        s.route("/c/sendSms/send", AccountApi::sendSms);
        s.route("/c/register/register_2", AccountApi::registerWithPassword);
        s.route("/c/register/register", AccountApi::registerStart);
        s.route("/c/register/nextregister", AccountApi::registerFinish);
        s.route("/c/login/setPassword", AccountApi::registerFinish);
        s.route("/c/login/login", AccountApi::login);
        s.route("/c/login/quicklogin", AccountApi::quickLogin);
        s.route("/c/user/forget", AccountApi::forget);
        s.route("/c/login/weixinLogin", AccountApi::weixinLogin);
        s.route("/c/login/loginUserInfo", AccountApi::bindPhoneForWeChat);
        s.route("/s/user/logout", AccountApi::logout);
        s.route("/s/user/setPassword", AccountApi::setPassword);
        s.route("/s/user/modify", AccountApi::modify);
        s.route("/s/user/bindingWeChat", AccountApi::bindWeChat);
        s.route("/s/user/bypassAccount", AccountApi::addSubAccount);
        s.route("/s/user/getAllUser", AccountApi::allAccounts);
        s.route("/s/user/cutAccount", AccountApi::switchAccount);
    }

    // ---- helpers shared with other areas ----

    static String hash(String password) { return LinkServer.md5("link-user:" + password); }

    /** A login answer (LoginBean, WeChatLoginBean, WeChatCodeBean, RegisterNextBean): a new API token + the user. */
    static Json signIn(State st, Req r, User u, String message) {
        st.issueToken(u);
        if (r.has("alias")) u.alias = r.s("alias");
        return Json.ok(message).with("token", u.apiToken).with("mobile", u.mobile).with("user", brief(u));
    }

    static Json brief(User u) {
        return Json.of().with("id", u.id).with("token", u.chatToken).with("nickName", u.nickName).with("headUrl", u.headUrl)
                .with("mobile", u.mobile).with("account", u.account).with("sex", u.sex);
    }

    static Json identity(User u) {
        return Json.of().with("id", u.id).with("nickName", u.nickName).with("headUrl", u.headUrl).with("account", u.account)
                .with("sex", u.sex).with("token", u.chatToken);
    }

    static String mobile(Req r, String key) {
        String m = r.need(key, "手机号不能为空");
        if (!MOBILE.matcher(m).matches()) throw Req.refuse("手机号格式错误");
        return m;
    }

    static String newPassword(Req r) {
        String pw = r.need("password", "密码不能为空");
        if (pw.length() < 6) throw Req.refuse("密码长度不能少于6位");
        if (r.params.containsKey("repassword") && !pw.equals(r.s("repassword"))) throw Req.refuse("两次输入的密码不一致");
        return pw;
    }

    /** 1 when someone could have invited the new user (the invitation-code step is offered). */
    static int referralFlag(State st, User u) {
        for (User o : st.users.values()) if (o != u && !o.pending && o.mainId == null) return 1;
        return 0;
    }

    static void noteRegistration(Req r, User u) {
        if (r.has("registerAddress")) u.registerAddress = r.s("registerAddress");
        if (r.has("registerSource")) u.registerSource = r.s("registerSource");
        if (r.has("registerCoordinate")) u.registerCoordinate = r.s("registerCoordinate");
    }

    // ---- SMS ----

    static Object sendSms(Req r) {
        String m = r.s("mobile");
        if (!MOBILE.matcher(m).matches()) return Json.code(-99, "手机号格式错误");
        r.st.sendSms(m);
        return Json.ok("验证码已发送");
    }

    // ---- registration ----

    /** Mobile + SMS code + password in one step; signs in. */
    static Object registerWithPassword(Req r) {
        String m = mobile(r, "mobile");
        String code = r.need("mobileCode", "验证码不能为空");
        User u = r.st.byMobile(m);
        if (u != null && !u.pending) throw Req.refuse("该手机号已注册");
        String pw = newPassword(r);
        if (!r.st.useSms(m, code)) throw Req.refuse("验证码错误");
        if (u == null) u = r.st.newUser(m);
        u.pending = false;
        u.password = hash(pw);
        noteRegistration(r, u);
        return signIn(r.st, r, u, "注册成功").with("voucherFlag", 1).with("message", "");
    }

    /** Legacy step 1: mobile + SMS code; a pending user waits for its password. */
    static Object registerStart(Req r) {
        String m = mobile(r, "mobile");
        String code = r.need("mobileCode", "验证码不能为空");
        User u = r.st.byMobile(m);
        if (u != null && !u.pending) throw Req.refuse("该手机号已注册");
        if (!r.st.useSms(m, code)) throw Req.refuse("验证码错误");
        if (u == null) { u = r.st.newUser(m); u.pending = true; }
        noteRegistration(r, u);
        return Json.ok("验证成功").with("userId", u.id).with("referralFlag", referralFlag(r.st, u));
    }

    /** nextregister / setPassword: a pending user sets its password (optional nickName, image, referralCode); signs in. */
    static Object registerFinish(Req r) {
        User u = r.st.user(r.num("userId", "用户不存在"));
        if (u == null) throw Req.refuse("用户不存在");
        if (!u.pending) throw Req.refuse("该用户已完成注册");
        String pw = newPassword(r);
        User referrer = null;
        if (r.has("referralCode")) {
            referrer = r.st.byAccount(r.s("referralCode"));
            if (referrer == null || referrer == u || referrer.mainId != null) throw Req.refuse("邀请码不存在");
        }
        String head = r.has("image") ? r.st.upload(r.s("image")) : null;
        u.pending = false;
        u.password = hash(pw);
        if (r.has("nickName")) u.nickName = r.s("nickName");
        if (head != null) u.headUrl = head;
        Json out = signIn(r.st, r, u, "注册成功");
        if (referrer != null) {
            u.referrerId = referrer.id;
            return out.with("voucherFlag", 0).with("message", "邀请码使用成功，首页领取¥10元抵用金");
        }
        return out.with("voucherFlag", 1).with("message", "");
    }

    // ---- logins ----

    static Object login(Req r) {
        String account = r.need("account", "账号不能为空");
        String pw = r.need("password", "密码不能为空");
        User u = r.st.byAccount(account);
        if (u == null || u.mainId != null) throw Req.refuse("账号不存在");
        if (u.password == null || !u.password.equals(hash(pw))) throw Req.refuse("密码错误");
        return signIn(r.st, r, u, "登录成功");
    }

    static Object quickLogin(Req r) {
        String account = r.need("account", "手机号不能为空");
        String code = r.need("mobileCode", "验证码不能为空");
        User u = r.st.byAccount(account);
        if (u == null || u.mainId != null) throw Req.refuse("该手机号未注册");
        if (!r.st.useSms(u.mobile, code)) throw Req.refuse("验证码错误");
        return signIn(r.st, r, u, "登录成功");
    }

    static Object forget(Req r) {
        String m = mobile(r, "mobile");
        String code = r.need("mobileCode", "验证码不能为空");
        User u = r.st.byMobile(m);
        if (u == null || u.pending) throw Req.refuse("该手机号未注册");
        String pw = newPassword(r);
        if (!r.st.useSms(m, code)) throw Req.refuse("验证码错误");
        u.password = hash(pw);
        return signIn(r.st, r, u, "密码修改成功");
    }

    static Object weixinLogin(Req r) {
        String openId = r.need("openId", "微信授权失败");
        User u = r.st.byOpenId(openId);
        if (u == null || u.pending) throw Req.refuse("该微信未绑定手机号");
        return signIn(r.st, r, u, "登录成功");
    }

    /** Code 1 = the phone has an account (binds the openId, signs in); 2 = new user, password next; -99 = refused. */
    static Object bindPhoneForWeChat(Req r) {
        String m = r.s("mobile"), code = r.s("mobileCode"), openId = r.s("openId");
        if (m.isEmpty() || code.isEmpty() || openId.isEmpty()) return Json.code(-99, "输入内容不能为空");
        if (!MOBILE.matcher(m).matches()) return Json.code(-99, "手机号格式错误");
        User u = r.st.byMobile(m), holder = r.st.byOpenId(openId);
        if (holder != null && holder != u && !holder.pending) return Json.code(-99, "该微信已绑定其他账号");
        if (u != null && !u.pending && u.openId != null && !u.openId.equals(openId)) return Json.code(-99, "该手机号已绑定其他微信");
        if (!r.st.useSms(m, code)) return Json.code(-99, "验证码错误");
        if (holder != null && holder != u) holder.openId = null;
        if (u == null) { u = r.st.newUser(m); u.pending = true; }
        u.openId = openId;
        u.headImgUrl = r.s("headImgUrl");
        u.wxNickName = r.s("wxNickName");
        if (!u.pending) return signIn(r.st, r, u, "登录成功");
        if (!u.wxNickName.isEmpty()) u.nickName = u.wxNickName;
        return Json.code(2, "请设置登录密码").with("userId", u.id).with("referralFlag", referralFlag(r.st, u));
    }

    static Object logout(Req r) {
        r.user.revokedTokens.add(r.user.apiToken);
        r.user.apiToken = null;
        return Json.ok("退出成功");
    }

    // ---- signed-in account changes ----

    static Object setPassword(Req r) {
        r.user.password = hash(newPassword(r));
        return Json.ok("设置成功");
    }

    /** Edits the signed-in user or one of the same family's accounts ("id"). */
    static Object modify(Req r) {
        User target = r.has("id") ? r.st.user(r.num("id", "用户不存在")) : r.user;
        if (target == null) throw Req.refuse("用户不存在");
        if (r.st.mainOf(target) != r.st.mainOf(r.user)) throw Req.refuse("无权修改该账号");
        String sex = r.s("sex");
        if (!sex.isEmpty() && !sex.equals("0") && !sex.equals("1")) throw Req.refuse("性别错误");
        String head = r.has("image") ? r.st.upload(r.s("image")) : null;
        if (r.has("nickName")) target.nickName = r.s("nickName");
        if (r.params.containsKey("signature")) target.signature = r.s("signature");
        if (!sex.isEmpty()) target.sex = Integer.parseInt(sex);
        if (head != null) target.headUrl = head;
        return Json.ok("修改成功");
    }

    static Object bindWeChat(Req r) {
        String openId = r.need("openId", "微信授权失败");
        User holder = r.st.byOpenId(openId);
        if (holder == r.user) return Json.ok("已绑定");
        if (holder != null && !holder.pending) throw Req.refuse("该微信已绑定其他账号");
        if (r.user.openId != null) throw Req.refuse("您已绑定了微信");
        if (holder != null) holder.openId = null;
        r.user.openId = openId;
        r.user.headImgUrl = r.s("headImgUrl");
        r.user.wxNickName = r.s("wxNickName");
        return Json.ok("绑定成功");
    }

    // ---- sub-accounts ----

    static Object addSubAccount(Req r) {
        User main = r.st.mainOf(r.user);
        String account = r.need("account", "账号不能为空");
        String nick = r.need("nickName", "昵称不能为空");
        for (User o : r.st.users.values())
            if (account.equals(o.account) || account.equals(o.mobile)) throw Req.refuse("该账号已存在");
        if (r.st.subsOf(main).size() >= MAX_SUBS) throw Req.refuse("最多只能添加" + MAX_SUBS + "个子账号");
        String head = r.has("image") ? r.st.upload(r.s("image")) : null;
        User sub = r.st.newUser(null);
        sub.account = account;
        sub.nickName = nick;
        sub.mainId = main.id;
        if (r.s("sex").equals("0")) sub.sex = 0;
        sub.signature = r.s("signature");
        if (head != null) sub.headUrl = head;
        return Json.ok("添加成功").with("user", identity(sub));
    }

    static Object allAccounts(Req r) {
        User main = r.st.mainOf(r.user);
        List<Json> subs = new ArrayList<>();
        for (User s : r.st.subsOf(main)) subs.add(identity(s));
        return Json.ok("获取成功").with("user", identity(main)).with("users", subs);
    }

    /** The target keeps its API token through a switch; a sub-account gets one at its first. */
    static Object switchAccount(Req r) {
        User target = r.st.user(r.num("cutUserId", "账号不存在"));
        if (target == null || target.pending) throw Req.refuse("账号不存在");
        if (r.st.mainOf(target) != r.st.mainOf(r.user)) throw Req.refuse("无权切换到该账号");
        if (target.apiToken == null) r.st.issueToken(target);
        return Json.ok("切换成功").with("token", target.apiToken).with("user", brief(target));
    }
}
