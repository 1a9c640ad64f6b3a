/*
 * Backend stand-in (test code): the handlers of BackendStub, one lambda per HttpAction url and per WebSocket
 * "type/opera" (strings as in the app's WSAction). Each reads the fields the app sends and answers with the
 * fields the app's own parsing code reads.
 */
package com.brilanex.heartbeat.stub;

import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.net.NetErrorCode;
import com.brilanex.heartbeat.app.net.http.HttpAction;

import java.text.SimpleDateFormat;
import java.util.*;

@SuppressWarnings({"unchecked", "rawtypes"})
final class Routes extends BackendStub {
    interface H {
        Object on(Req q);
    }

    interface W {
        void on(Map me, Map p);
    }

    Routes() throws java.io.IOException {
        register();
        registerWs();
    }

        void register() {
        Map<HttpAction, H> h = new EnumMap<>(HttpAction.class);

        // ---- account ----
        h.put(HttpAction.TakePhoneCode, q -> {
            codes.put(q.need("phoneNumber"), String.format("%06d", rnd.nextInt(1000000)));
            return m();
        });
        h.put(HttpAction.Regedit, q -> {
            String phone = q.need("phoneNumber");
            if (userByPhone(phone) != null) throw new Fail("USER_EXISTS", "该手机号已注册");
            if (!q.need("code").equals(codes.get(phone))) throw new Fail("CODE_ERROR", "验证码错误或已过期");
            codes.remove(phone);
            Map u = addUser(phone, q.s("password"), q.s("nickName"), q.s("sex"));
            u.put("city", q.s("city"));
            if (q.s("birthday") != null) u.put("birthday", day(q.s("birthday")));
            for (String k : List.of("qq", "qqOpenid", "wxOpenid", "headIconPath", "inviterId"))
                if (q.s(k) != null) u.put(k, q.s(k));
            return full(u);
        });
        h.put(HttpAction.Login, q -> {
            Map u = null;
            String open = q.s("qqOpenid") != null ? "qqOpenid" : q.s("wxOpenid") != null ? "wxOpenid" : null;
            for (Map x : users.values())
                if (open != null ? q.s(open).equals(x.get(open)) : x.get("phoneNumber").equals(q.s("phoneNumber"))) u = x;
            if (u == null) throw new Fail(NetErrorCode.LoginUserNotExists, "用户不存在");
            if (open == null && !String.valueOf(u.get("password")).equals(q.s("password")))
                throw new Fail(NetErrorCode.LoginPasswordError, "密码错误");
            push((String) u.get("userId"), "SYSTEM", "DOWN_LINE", null, m()); // the earlier login's socket is told
            u.put("tokenId", UUID.randomUUID().toString());
            return full(u);
        });
        h.put(HttpAction.ModifyPassword, q -> {
            if (num(q.me.get("initPwd")) != 1 && !String.valueOf(q.me.get("password")).equals(q.s("oldPwd")))
                throw new Fail(NetErrorCode.LoginPasswordError, "原密码错误");
            q.me.put("password", q.need("newPwd"));
            q.me.put("initPwd", 0);
            return m();
        });
        h.put(HttpAction.HeartBeat, q -> m());
        h.put(HttpAction.TestPass, q -> m());
        h.put(HttpAction.BanByCityBan, q -> m());

        // ---- config (backend.json) ----
        h.put(HttpAction.GetVersion, q -> m("verInfo", cfg.get("version"), "regeditChannel", cfg.get("regeditChannel")));
        h.put(HttpAction.LoadConfigGift, q -> m("presentList", cfg.get("presents")));
        h.put(HttpAction.LoadConfigAds, q -> m("list", cfg.get("ads")));
        h.put(HttpAction.LoadConfigTag, q -> m("list", ((Map<?, ?>) cfg.get("tags")).get(String.valueOf(q.i("type", 0)))));
        H goods = q -> m("list", ((Map<?, ?>) cfg.get("goods")).get(String.valueOf(q.i("type", 0))));
        h.put(HttpAction.LoadConfigGoods, goods);
        h.put(HttpAction.LoadConfigGoods_Test, goods);
        h.put(HttpAction.GetMessages, q -> m("data", cfg.get("messages")));
        h.put(HttpAction.ShareUrl, q -> m("url", rootUrl + "/invite/" + q.me.get("shortId")));

        // ---- profile, photos, settings ----
        h.put(HttpAction.UpataBaseInfo, q -> {
            for (String k : List.of("height", "weight")) // a height or weight sent must be a number
                if (q.p.containsKey(k) && q.i(k, -1) < 0) throw new Fail("PARAM_ERROR", "参数错误：" + k);
            for (String k : List.of("nickName", "sex", "city", "gambit", "nature", "cup", "hometown"))
                if (q.s(k) != null) q.me.put(k, q.s(k));
            for (String k : List.of("height", "weight")) if (q.s(k) != null) q.me.put(k, q.i(k, 0));
            if (q.s("birthday") != null) q.me.put("birthday", day(q.s("birthday")));
            return full(q.me);
        });
        h.put(HttpAction.UpdateAccountInfo, q -> {
            for (String k : List.of("enableVideo", "enablePrivateLettle", "realName", "idCard"))
                if (q.s(k) != null) q.me.put(k, q.s(k));
            for (String k : List.of("videoPrice", "voicePrice")) if (q.s(k) != null) q.me.put(k, q.i(k, 0));
            return full(q.me);
        });
        h.put(HttpAction.UpdataHead, q -> {
            String path = store(one(q, "headicon"));
            q.me.put("headIconPath", path);
            return m("headiconPath", path);
        });
        h.put(HttpAction.UploadPhotoBatch, q -> {
            List<Map> photos = (List<Map>) q.me.get("photos");
            List<byte[]> got = q.f.getOrDefault("albumPhoto", List.of());
            if (got.isEmpty()) throw new Fail("PARAM_ERROR", "上传的图片为空");
            if (photos.size() + got.size() > 5) throw new Fail("PHOTO_LIMIT", "最多上传5张照片");
            for (byte[] f : got) photos.add(m("path", store(f), "status", 0));
            return photosChanged(q.me);
        });
        h.put(HttpAction.GetPhotos, q -> m("photoNewList", user(q.s("userId") == null ? q.id() : q.s("userId")).get("photos")));
        h.put(HttpAction.DelPhotos, q -> {
            String path = q.need("photoPath");
            if (!((List<Map>) q.me.get("photos")).removeIf(p -> path.equals(p.get("path"))))
                throw new Fail("PHOTO_NOT_EXISTS", "照片不存在");
            if (path.equals(q.me.get("roomPhotoPath"))) q.me.put("roomPhotoPath", "");
            return photosChanged(q.me);
        });
        h.put(HttpAction.SetMainPhotos, q -> {
            String path = q.need("roomPhotoPath");
            if (((List<Map>) q.me.get("photos")).stream().noneMatch(p -> path.equals(p.get("path"))))
                throw new Fail("PHOTO_NOT_EXISTS", "照片不存在");
            q.me.put("roomPhotoPath", path);
            return m("roomPhotoPath", path);
        });
        h.put(HttpAction.UserIdentity, q -> {
            List<String> paths = new ArrayList<>();
            for (byte[] f : q.f.getOrDefault("photos", List.of())) paths.add(store(f));
            q.me.putAll(m("identityPhotos", paths, "wechatId", q.s("wechatPayAccount"),
                    "isShowWechat", q.i("isSellWechatId", 0), "idenState", "1"));
            return m("identityState", "1");
        });
        h.put(HttpAction.VipLoadSetting, q -> {
            Map days = new LinkedHashMap<>();
            Map ends = (Map) q.me.getOrDefault("vipEnds", m());
            for (Object k : ends.keySet())
                days.put((String) k, Math.max(0, (int) ((num(ends.get(k)) * 1000L - System.currentTimeMillis()) / 86400000L)));
            return m("hideSetting", q.me.getOrDefault("hideSetting", m()), "effectTime", days);
        });
        h.put(HttpAction.VipSetOff, q -> {
            if (num(q.me.get("vipId")) == 0) throw new Fail("NOT_VIP", "开通会员后才能设置");
            Map set = (Map) q.me.computeIfAbsent("hideSetting", k -> m());
            for (String k : q.p.keySet())
                if (k.startsWith("hide")) set.put(k.equals("hideRankList") ? "hideRank" : k, q.i(k, 0) == 1);
            return m();
        });

        // ---- discovery ----
        for (HttpAction a : List.of(HttpAction.FindUserCover, HttpAction.FindUserCoverActivity, HttpAction.FindUserCoverRecommend,
                HttpAction.FindUserCoverNew, HttpAction.FindUserCoverNear, HttpAction.FindUserCoverFriend)) {
            h.put(a, q -> {
                List<Map> l = others(q.id());
                if (a == HttpAction.FindUserCoverNear) l.removeIf(u -> !Objects.equals(u.get("city"), q.s("selCity")));
                if (a == HttpAction.FindUserCoverFriend) l.removeIf(u -> !set(friends, q.id()).contains(u.get("userId")));
                if (a == HttpAction.FindUserCoverActivity) l.removeIf(u -> !sockets.containsKey(u.get("userId")));
                if (a == HttpAction.FindUserCoverNew) l.sort(Comparator.comparing(u -> -time(u.get("regeditTime"))));
                else l.sort(Comparator.comparing(u -> -time(u.get("topSelfCreateTime"))));
                List<Map> rooms = new ArrayList<>();
                for (Map u : page(l, q, 18))
                    rooms.add(pick(u, "userId nickName roomPhotoPath headIconPath birthday videoPrice",
                            "onlineState", online((String) u.get("userId")), "connectRate", connectRate(u)));
                return m("userList", rooms);
            });
        }
        h.put(HttpAction.FindBoy, q -> {
            List<Map> l = others(q.id()), r = new ArrayList<>();
            l.removeIf(u -> !"M".equalsIgnoreCase(String.valueOf(u.get("sex")))
                    || q.s("findNear") != null && !Objects.equals(u.get("city"), q.me.get("city")));
            for (Map u : page(l, q, 10)) {
                Map v = base(u, q.id());
                v.put("lastAccessedTime", u.getOrDefault("regeditTime", now()));
                r.add(v);
            }
            return m("list", r);
        });
        h.put(HttpAction.SearchUser, q -> {
            String t = q.need("searchText"), type = String.valueOf(q.s("type")); // 1 by name, 2 by id, else either
            List<Map> r = new ArrayList<>();
            for (Map u : others(q.id())) {
                boolean id = t.equals(u.get("shortId")) || t.equals(u.get("phoneNumber")), name = String.valueOf(u.get("nickName")).contains(t);
                if ("1".equals(type) ? name : "2".equals(type) ? id : id || name) r.add(base(u, q.id()));
            }
            return m("list", r);
        });
        h.put(HttpAction.TopMe, q -> {
            long begin = time(q.me.get("topSelfCreateTime")), nowMs = System.currentTimeMillis();
            boolean ok = nowMs - begin >= num(q.me.get("topSelfCD"));
            if (ok) q.me.put("topSelfCreateTime", ts(nowMs));
            return m("topResult", ok, "topselfBeginTime", q.me.get("topSelfCreateTime"), "topSelfCD", num(q.me.get("topSelfCD")));
        });
        h.put(HttpAction.FindUserForID, q -> {
            Map u = user(q.s("userId") != null ? q.s("userId") : q.s("targetId"));
            String id = (String) u.get("userId");
            if (!id.equals(q.id()) && !hides(q.me, "hideWhoLookMe")) {
                visits.add(0, m("userId", q.id(), "targetId", id, "time", now(), "read", false));
                push(id, "USER", "VISITOR_NUB_CHANGED", null, m("visitorNum", unreadVisitors(id)));
            }
            List<Object> posts = new ArrayList<>(), sent = new ArrayList<>(), got = new ArrayList<>();
            for (Map c : circles) if (id.equals(c.get("userId")) && posts.size() < 3) posts.add(circle(c, q.id()));
            for (Map g : gifts) {
                if (id.equals(g.get("senderId"))) sent.add(giftView(g, (String) g.get("targetId"), "send"));
                if (id.equals(g.get("targetId"))) got.add(giftView(g, (String) g.get("senderId"), "receive"));
            }
            return m("id", id, "vipId", u.get("vipId"), "shortId", u.get("shortId"), "userBaseInfo", base(u, q.id()),
                    "userAccountInfo", pick(u, "userId enableVideo videoPrice voicePrice credit", "onlineState", online(id)),
                    "photoPaths", full(u).get("photoPaths"), "friendCircleList", posts, "protectList", watchers(id, q.id()),
                    "accessList", visitors(id), "sendPresentList", sent, "receivePresentList", got,
                    "isShowWechat", u.getOrDefault("isShowWechat", 0), "isLooked", u.containsKey("wechatId") ? 0 : 1);
        });
        h.put(HttpAction.LookUserContact, q -> {
            Map u = user(q.s("targetId") != null ? q.s("targetId") : q.s("userId"));
            if (u.get("wechatId") == null || num(u.get("isShowWechat")) != 1) throw new Fail("NO_WECHAT", "对方未公开微信号");
            push(q.id(), "USER", "RECEIVED_WX", null, m("wechat", u.get("wechatId")));
            return m("wechat", u.get("wechatId"));
        });
        h.put(HttpAction.LookOnline, q -> m("onlineState", online(user(q.s("targetId") != null ? q.s("targetId") : q.s("userId")).get("userId").toString())));

        // ---- moments ----
        h.put(HttpAction.AddFriendCircle, q -> {
            List<Map> photos = new ArrayList<>();
            for (byte[] f : q.f.getOrDefault("photos", List.of())) photos.add(m("path", store(f)));
            Map c = m("id", newId(), "userId", q.id(), "msg", q.need("msg"), "position", q.s("position"),
                    "createTime", now(), "photoList", photos, "comments", new ArrayList<>(), "likes", new LinkedHashMap<>(), "presentNum", 0);
            circles.add(0, c);
            return m("friendCircleId", c.get("id"));
        });
        h.put(HttpAction.LookFriendCircle, q -> {
            List<Map> l = new ArrayList<>();
            for (Map c : circles) {
                Map u = users.get(c.get("userId"));
                if (q.s("friendCircleId") != null ? q.s("friendCircleId").equals(c.get("id"))
                        : q.s("userId") != null ? q.s("userId").equals(c.get("userId"))
                        : (q.s("isFriend") == null || set(friends, q.id()).contains(c.get("userId")))
                          && (q.s("selCity") == null || q.s("selCity").equals(u.get("city")))) l.add(c);
            }
            int from = 0;
            for (int i = 0; i < l.size(); i++) if (l.get(i).get("id").equals(q.s("lastId"))) from = i + 1;
            int size = Math.max(1, q.i("pageSize", 8));
            List<Object> out = new ArrayList<>();
            for (Map c : l.subList(Math.min(from, l.size()), Math.min(l.size(), from + size))) out.add(circle(c, q.id()));
            return m("friendCirclePageNum", from / size + 1, "friendCirclePages", (l.size() + size - 1) / size,
                    "friendCircleTotal", l.size(), "friendCircleList", out);
        });
        h.put(HttpAction.DelFriendCircle, q -> {
            Map c = circleOf(q.need("friendCircleId"));
            if (!q.id().equals(c.get("userId"))) throw new Fail("NO_RIGHT", "只能删除自己的动态");
            circles.remove(c);
            return m();
        });
        h.put(HttpAction.LikedFriendCircle, q -> {
            Map c = circleOf(q.need("friendCircleId"));
            Map likes = (Map) c.get("likes");
            boolean like = "A".equals(q.s("likedState"));
            if (like) likes.putIfAbsent(q.id(), now()); else likes.remove(q.id());
            return m("commentCount", ((List<?>) c.get("comments")).size(), "likedCount", likes.size(), "likedState", like ? "A" : "I");
        });
        h.put(HttpAction.CommentFriendCircle, q -> {
            Map c = circleOf(q.need("friendCircleId"));
            String text = q.s("commentMsg") != null ? q.s("commentMsg") : q.need("msg");
            Map cm = m("id", newId(), "commentMsg", text, "createTime", now(), "userId", q.id(),
                    "commentedUserId", q.s("commentedUserId") != null ? q.s("commentedUserId") : c.get("userId"));
            ((List<Map>) c.get("comments")).add(cm);
            return m("commentCount", ((List<?>) c.get("comments")).size(), "comment", comment(cm, q.id()));
        });
        h.put(HttpAction.DelFriendCircleComment, q -> {
            Map c = circleOf(q.need("friendCircleId"));
            String cid = q.need("commentId");
            if (!((List<Map>) c.get("comments")).removeIf(cm -> cid.equals(cm.get("id"))
                    && (q.id().equals(cm.get("userId")) || q.id().equals(c.get("userId")))))
                throw new Fail("NO_RIGHT", "评论不存在或无权删除");
            return m("commentCount", ((List<?>) c.get("comments")).size());
        });

        // ---- gifts, guardians, ranks ----
        h.put(HttpAction.GiftSend, q -> {
            Map to = user(q.need("targetId")), gift = null;
            for (Map g : (List<Map>) cfg.get("presents")) if (g.get("id").equals(q.s("presentId"))) gift = g;
            if (gift == null) throw new Fail("PRESENT_NOT_EXISTS", "礼物不存在");
            int n = Math.max(1, q.i("num", 1)), cost = num(gift.get("price")) * n;
            if (to == q.me) throw new Fail("PARAM_ERROR", "不能给自己送礼物");
            // the app lets a sender spend both balances (GiftAffirmDialog checks getTotalCoin): bought coins go first
            int fromBuy = Math.min(cost, num(q.me.get("buyCoin")));
            if (fromBuy + num(q.me.get("profitCoin")) < cost) throw new Fail("HAS_NOT_ENOUGH_COIN", "金币不足，请先充值");
            add(q.me, "buyCoin", -fromBuy);
            add(q.me, "profitCoin", fromBuy - cost);
            add(to, "profitCoin", cost);
            bill(q.id(), -cost, "PRESENT");
            bill((String) to.get("userId"), cost, "PRESENT");
            gifts.add(0, m("presentId", gift.get("id"), "presentName", gift.get("name"), "presentNum", n, "presentPrice",
                    num(gift.get("price")), "senderId", q.id(), "targetId", to.get("userId"), "sendTime", now(),
                    "fromType", q.s("fromType"), "friendCircleId", q.s("friendCircleId"), "roomId", q.s("roomId")));
            if (q.s("friendCircleId") != null) {
                Map c = circleOf(q.s("friendCircleId"));
                c.put("presentNum", num(c.get("presentNum")) + n);
            }
            push((String) to.get("userId"), "USER", "RECEIVED_GIFT", null, m("fromType", "1", "presentId", gift.get("id"),
                    "presentName", gift.get("name"), "sendUserName", q.me.get("nickName"), "presentNum", n,
                    "profitCoin", num(to.get("profitCoin")), "buyCoin", num(to.get("buyCoin"))));
            return m("buyCoin", num(q.me.get("buyCoin")), "profitCoin", num(q.me.get("profitCoin")));
        });
        h.put(HttpAction.GiftRecordGetAll, q -> {
            List<Object> l = new ArrayList<>();
            String uid = q.s("userId"), cid = q.s("friendCircleId");
            for (Map g : gifts) {
                if (cid != null) {
                    if (cid.equals(g.get("friendCircleId"))) l.add(giftView(g, (String) g.get("senderId"), "receive"));
                } else if (Objects.equals(uid == null ? q.id() : uid, g.get("senderId"))) {
                    l.add(giftView(g, (String) g.get("targetId"), "send"));
                } else if (Objects.equals(uid == null ? q.id() : uid, g.get("targetId"))) {
                    l.add(giftView(g, (String) g.get("senderId"), "receive"));
                }
            }
            return m("list", l);
        });
        h.put(HttpAction.WatchLoad, q -> m("list", watchers(q.need("targetId"), q.id())));
        h.put(HttpAction.RankList, q -> {
            long since = System.currentTimeMillis() - 86400000L * new int[] {1, 7, 30}[Math.min(2, Math.max(0, q.i("RANGE", 0)))];
            int type = q.i("RANK_TYPE", 0); // 0 收益 (receivers), 1 消费 (senders), 2 守护 (guard senders), 3 邀请 (inviters)
            String who = type == 0 ? "targetId" : "senderId";
            Map<String, Integer> sum = new HashMap<>();
            for (Map g : gifts)
                if (type < 3 && time(g.get("sendTime")) >= since && (type != 2 || guard(g)))
                    sum.merge((String) g.get(who), num(g.get("presentPrice")) * num(g.get("presentNum")), Integer::sum);
            if (type == 3) for (Map u : users.values()) if (!invited(u, since).isEmpty()) sum.put((String) u.get("userId"), invited(u, since).size());
            sum.keySet().removeIf(id -> hides(users.get(id), "hideRank"));
            List<Object> l = new ArrayList<>();
            sum.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue()).forEach(e -> {
                Map u = users.get(e.getKey()), row = pick(u, "userId nickName sex vipId headIconPath birthday",
                        "rankNum", l.size() + 1, "coin", e.getValue());
                if (hides(u, "hideCoin") && !e.getKey().equals(q.id())) row.remove("coin");
                l.add(row);
            });
            return m("list", l);
        });

        // ---- calls and visitors ----
        h.put(HttpAction.CallRecordGet, q -> {
            List<Object> l = new ArrayList<>();
            for (Map c : calls) {
                boolean mine = q.id().equals(c.get("callerId")) || q.id().equals(c.get("calleeId"));
                if (!mine || ((Set<?>) c.get("hidden")).contains(q.id())) continue;
                String other = (String) (q.id().equals(c.get("callerId")) ? c.get("calleeId") : c.get("callerId"));
                l.add(m("id", c.get("roomId"), "userBaseInfo", base(users.get(other), q.id()), "createTime", c.get("createTime"),
                        "beginTime", c.get("beginTime"), "endTime", c.get("endTime"), "profitCoin", c.get("spent"),
                        "createUserId", c.get("callerId"), "connectUserId", c.get("calleeId"), "mode", c.get("mode"),
                        "timeLong", c.get("timeLong")));
            }
            return m("recordList", l);
        });
        h.put(HttpAction.CallRecordClear, q -> {
            for (Map c : calls) ((Set<Object>) c.get("hidden")).add(q.id());
            return m();
        });
        h.put(HttpAction.WhoLookMe, q -> m("whoLookMe", visitors(q.s("targetId") == null ? q.id() : q.s("targetId"))));
        h.put(HttpAction.MarkVisitorUnread, q -> {
            for (Map v : visits) if (q.id().equals(v.get("targetId"))) v.put("read", true);
            return m("visitorNum", 0);
        });

        // ---- tasks, points, invites ----
        h.put(HttpAction.TaskGetAll, q -> m("list", tasks(q.id())));
        h.put(HttpAction.SignState, q -> m("signState", today().equals(tasksDone.computeIfAbsent(q.id(), k -> new HashMap<>()).get("sign")) ? 1 : 0));
        h.put(HttpAction.TaskComlete, q -> complete(q.me, q.i("taskId", 1)));
        h.put(HttpAction.SignComlete, q -> complete(q.me, 1));
        h.put(HttpAction.PointExchange, q -> {
            Map g = goods(q.need("goodsId"));
            if (num(g.get("type")) != 6) throw new Fail("PARAM_ERROR", "该商品不能用积分兑换");
            int cost = num(g.get("price")) * Math.max(1, q.i("num", 1)); // the points the shop shows (PayItemAdapter)
            if (num(q.me.get("credit")) < cost) throw new Fail("HAS_NOT_ENOUGH_CREDIT", "积分不足");
            add(q.me, "credit", -cost);
            bill(q.id(), -cost, "CREDIT");
            if (num(g.get("vipId")) > 0) {
                int vip = num(g.get("vipId"));
                Map ends = (Map) q.me.computeIfAbsent("vipEnds", k -> m());
                long end = Math.max(System.currentTimeMillis() / 1000, num(ends.get("" + vip))) + 86400L * num(g.get("award"));
                ends.put("" + vip, end);
                q.me.put("vipId", Math.max(vip, num(q.me.get("vipId"))));
                q.me.put("vipEffectTime", ts(end * 1000));
                push(q.id(), "USER", "VIP_UPDATE", null, m("vipId", q.me.get("vipId"), "vipDate", new java.sql.Timestamp(end * 1000).toString()));
            } else {
                add(q.me, "privateLetterNum", num(g.get("award")));
            }
            return m("point", num(q.me.get("credit")));
        });
        h.put(HttpAction.GetInvitedUser, q -> m("list", invites(invited(q.me, 0), -1)));
        h.put(HttpAction.InvitedRank, q -> {
            int sort = q.i("rankType", 0);
            if (sort == 2) return m("list", invites(invited(q.me, 0), -1));
            long week = System.currentTimeMillis() - 7 * 86400000L;
            List<Map> inviters = new ArrayList<>(users.values());
            inviters.removeIf(u -> invited(u, week).isEmpty() || hides(u, "hideRank"));
            List<Map> l = invites(inviters, week);
            l.sort(Comparator.comparing(v -> -num(v.get(sort == 0 ? "profit" : "inviteNum"))));
            return m("list", l);
        });
        h.put(HttpAction.InvitedWeekNum, q -> {
            long week = 7 * 86400000L, nowMs = System.currentTimeMillis();
            int[] c = new int[4];
            for (Map u : invited(q.me, nowMs - 2 * week)) {
                boolean w = "W".equalsIgnoreCase(String.valueOf(u.get("sex")));
                c[(time(u.get("regeditTime")) >= nowMs - week ? 0 : 2) + (w ? 1 : 0)]++;
            }
            return m("thisWeek", m("mNum", c[0], "wNum", c[1]), "lastWeek", m("mNum", c[2], "wNum", c[3]));
        });

        // ---- appointments ----
        h.put(HttpAction.AppointRead, q -> {
            List<Object> l = new ArrayList<>();
            for (Map a : page(open(appoints), q, 10)) l.add(appoint(a, q.id()));
            return m("list", l);
        });
        h.put(HttpAction.AppointCreate, q -> {
            appoints.add(0, m("id", newId(), "userId", q.id(), "createTime", now(),
                    "effectTime", ts(System.currentTimeMillis() + 86400000L), "price", q.i("price", 0), "city", q.me.get("city"),
                    "isVideo", q.s("isVideo"), "isLimitCity", q.s("isLimitCity"), "isAnonymity", q.s("isAnonymity"),
                    "isLong", q.s("isLong"), "responders", new ArrayList<String>(), "closed", false));
            return m("orderId", appoints.get(0).get("id"));
        });
        h.put(HttpAction.AppointRespond, q -> {
            Map a = appointOf(q.need("orderId"));
            if (q.id().equals(a.get("userId"))) throw new Fail("PARAM_ERROR", "不能响应自己的约会");
            List<String> r = (List<String>) a.get("responders");
            if (!r.contains(q.id())) r.add(q.id());
            return m();
        });
        h.put(HttpAction.AppointClose, q -> {
            Map a = appointOf(q.need("orderId"));
            if (!q.id().equals(a.get("userId"))) throw new Fail("NO_RIGHT", "只能关闭自己的约会");
            a.put("closed", true);
            return m();
        });

        // ---- wallet and payments ----
        h.put(HttpAction.BillFind, q -> m("list", mine(bills, q.id())));
        h.put(HttpAction.BillClear, q -> {
            bills.removeIf(x -> q.id().equals(x.get("userId")));
            return m();
        });
        h.put(HttpAction.BindAccountGet, q -> {
            Map a = accounts.getOrDefault(q.id(), m());
            return m("cardAccount", m("aliPayAccount", a.getOrDefault("aliPayAccount", ""), "wechatPayAccount",
                    a.getOrDefault("wechatPayAccount", ""), "realName", a.getOrDefault("realName", "")));
        });
        for (String k : List.of("aliPayAccount", "wechatPayAccount")) {
            h.put(k.startsWith("ali") ? HttpAction.BindAlipay : HttpAction.BindWechat, q -> {
                Map a = accounts.computeIfAbsent(q.id(), x -> m());
                a.putAll(m(k, q.need(k), "realName", q.need("realName"), "phoneNum", q.s("phoneNum"), "idCard", q.need("idCard")));
                return m("cardAccount", m("aliPayAccount", a.getOrDefault("aliPayAccount", ""), // both, as BindAccountGet
                        "wechatPayAccount", a.getOrDefault("wechatPayAccount", ""), "realName", a.get("realName")));
            });
        }
        h.put(HttpAction.WithdrawCashAlipay, q -> {
            int coin = q.i("coinNum", 0), type = q.i("platFormType", 0);
            Map a = accounts.getOrDefault(q.id(), m());
            String account = (String) a.get(type == 0 ? "aliPayAccount" : "wechatPayAccount");
            if (account == null) throw new Fail("NO_BIND_ACCOUNT", "请先绑定提现账户");
            if (coin < num(cfg.get("withdrawMin"))) throw new Fail("PARAM_ERROR", "提现金额不能低于" + num(cfg.get("withdrawMin")));
            if (num(q.me.get("profitCoin")) < coin) throw new Fail("HAS_NOT_ENOUGH_COIN", "可提现收益不足");
            add(q.me, "profitCoin", -coin);
            bill(q.id(), -coin, "WithDarw");
            withdrawals.add(0, m("id", newId(), "userId", q.id(), "account", account, "realName", a.get("realName"),
                    "coin", coin, "amount", coin / num(cfg.get("withdrawRate")), "commitTime", now(), "state", 0,
                    "IdCard", a.get("idCard"), "phoneNum", a.get("phoneNum"), "createTime", now(),
                    "targetPlatForm", type == 0 ? "支付宝" : "微信", "targetPlatFormType", type));
            return m("profitCoin", num(q.me.get("profitCoin")));
        });
        h.put(HttpAction.CashRecordRead, q -> m("list", page(mine(withdrawals, q.id()), q, 10)));
        for (HttpAction a : List.of(HttpAction.PayOrder, HttpAction.PayOrder_ZhiFuPai, HttpAction.PayOrderWxPub, HttpAction.PayOrderWx)) {
            h.put(a, q -> {
                Map g = goods(q.need("goodsId"));
                String id = order(q.me, g, a.getUrl()), url = rootUrl + "/pay/" + id;
                // In the WeChat branch, appid, partnerid and sign are empty strings, and the order
                // id also serves as prepayid and noncestr. A real WeChat Pay app payment gets
                // these values from its prepay order and signs them. The other branch is a plain,
                // unsigned string of three Alipay-style fields, out_trade_no, total_amount and
                // subject. A real Alipay app order string carries the app id and a signature.
                return m("orderId", id, "order", a == HttpAction.PayOrderWx ? m("appid", "", "partnerid", "", "prepayid", id,
                        "noncestr", id, "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", "")
                        : "out_trade_no=" + id + "&total_amount=" + g.get("price") + "&subject=" + g.get("subject"),
                        "url", url, "share_url", url);
            });
        }

        // ---- reports, feedback, group messages ----
        h.put(HttpAction.InformUser, q -> {
            String target = (String) user(q.need("targetId")).get("userId");
            reports.add(m("userId", q.id(), "targetId", target, "typeTag", q.s("typeTag"), "descript", q.s("descript"),
                    "roomId", q.s("roomId"), "createTime", now()));
            if ("1".equals(q.s("isAddBlack"))) set(blacks, q.id()).add(target);
            return m();
        });
        h.put(HttpAction.FeedbackSubmit, q -> {
            feedback.add(0, m("id", newId(), "userId", q.id(), "content", q.s("content") != null ? q.s("content") : q.need("msg"),
                    "contact", q.s("contact"), "createTime", now()));
            return m();
        });
        h.put(HttpAction.FeedbackFind, q -> m("list", page(mine(feedback, q.id()), q, 20)));
        h.put(HttpAction.GroupSendMsg, q -> {
            List<Number> sizes = (List<Number>) cfg.get("groupSendSizes");
            int type = Math.min(sizes.size() - 1, Math.max(0, q.i("sendNumType", 0))), n = sizes.get(type).intValue();
            if (num(q.me.get("privateLetterNum")) < type + 1) throw new Fail("HAS_NOT_ENOUGH_LETTER", "私信数量不足");
            String msg = q.need("message");
            List<Map> newestFirst = new ArrayList<>(others(q.id()));
            Collections.reverse(newestFirst);
            for (Map u : newestFirst)
                if (n > 0 && !Objects.equals(u.get("sex"), q.me.get("sex"))) {
                    chat(q.me, u, "TEXT", msg);
                    n--;
                }
            return m("privateLetterNum", add(q.me, "privateLetterNum", -(type + 1)));
        });

        for (Map.Entry<HttpAction, H> e : h.entrySet()) {
            String url = e.getKey().getUrl();
            http.put(url.endsWith("/") ? url.substring(0, url.length() - 1) : url, new Object[] {e.getKey(), e.getValue()});
        }
    }

    // ---- WebSocket handlers ----

        void registerWs() {
        Map<String, W> w = ws;
        w.put("CHAT/GET_ALL_CHAT", (me, p) -> {
            String id = (String) me.get("userId");
            long last = lastChatSync.getOrDefault(id, 0L);
            lastChatSync.put(id, System.currentTimeMillis());
            if (System.currentTimeMillis() - last < 1000) {
                push(id, "CHAT", "GET_ALL_CHAT_ON_CD", null, m());
                return;
            }
            Map<String, Map> conv = new LinkedHashMap<>();
            for (Map c : chats) {
                if (((Set<?>) c.get("hidden")).contains(id) || !id.equals(c.get("fromId")) && !id.equals(c.get("toId"))) continue;
                String other = (String) (id.equals(c.get("fromId")) ? c.get("toId") : c.get("fromId"));
                Map r = conv.computeIfAbsent(other, k -> m("userBaseInfoWsVo", base(systemUsers.getOrDefault(k, users.get(k)), id),
                        "unreadMsgNub", 0, "messageList", new ArrayList<>()));
                ((List<Object>) r.get("messageList")).add(message(c, id));
                if (id.equals(c.get("toId")) && !(Boolean) c.get("read")) r.put("unreadMsgNub", num(r.get("unreadMsgNub")) + 1);
            }
            push(id, "CHAT", "GET_ALL_CHAT", null, m("chatList", new ArrayList<>(conv.values())));
        });
        w.put("CHAT/NEW_MSG_CHAT", (me, p) -> {
            Map to = "1".equals(p.get("targetId")) ? systemUsers.get("1") : user((String) p.get("targetId"));
            if (set(blacks, (String) to.get("userId")).contains(me.get("userId"))) throw new Fail("IN_BLACK_LIST", "对方已将你拉黑");
            chat(me, to, p.get("msgType") == null ? "TEXT" : String.valueOf(p.get("msgType")),
                    String.valueOf(p.get("message") != null ? p.get("message") : p.get("msg")));
        });
        w.put("CHAT/CLEAR_CHAT", (me, p) -> {
            String id = (String) me.get("userId"), t = (String) p.get("targetId");
            for (Map c : chats)
                if (t == null || t.equals(c.get("fromId")) || t.equals(c.get("toId"))) ((Set<Object>) c.get("hidden")).add(id);
            push(id, "CHAT", "CLEAR_CHAT", null, t == null ? m() : m("targetId", t));
        });

        w.put("FRIEND/FRIEND_APPLY", (me, p) -> {
            String id = (String) me.get("userId"), t = (String) user((String) p.get("targetId")).get("userId");
            if (set(friends, id).contains(t)) throw new Fail("ALREADY_FRIEND", "你们已经是好友了");
            if (set(applies, id).remove(t)) { // the other side applied first: both are friends now
                set(friends, id).add(t);
                set(friends, t).add(id);
                push(t, "FRIEND", "FRIEND_APPLY", null, m("targetId", id));
            } else {
                set(applies, t).add(id);
                push(t, "FRIEND", "FRIEND_APPLY_NOTIFY", null, m("countUnRead", set(applies, t).size()));
            }
            push(id, "FRIEND", "FRIEND_APPLY", null, m("targetId", t));
        });
        w.put("FRIEND/FRIEND_DELETE", (me, p) -> {
            String id = (String) me.get("userId"), t = String.valueOf(p.get("targetId"));
            set(friends, id).remove(t);
            set(friends, t).remove(id);
            set(applies, id).remove(t);
            push(id, "FRIEND", "FRIEND_DELETE", "DELETE_FRIEND_SUCCESS", m("targetId", t));
            push(t, "FRIEND", "FRIEND_DELETE", "DELETE_FRIEND_SUCCESS", m("targetId", id));
        });
        w.put("FRIEND/FRIEND_LIST", (me, p) -> {
            String id = (String) me.get("userId");
            List<Object> l = new ArrayList<>();
            for (String f : set(applies, id)) l.add(base(users.get(f), id));
            for (String f : set(friends, id)) l.add(base(users.get(f), id));
            push(id, "FRIEND", "FRIEND_LIST", null, m("friendList", l));
        });
        w.put("FRIEND/BLACK_LIST", (me, p) -> {
            String id = (String) me.get("userId");
            List<Object> l = new ArrayList<>();
            for (String f : set(blacks, id)) l.add(base(users.get(f), id));
            push(id, "FRIEND", "BLACK_LIST", null, m("blackList", l));
        });
        w.put("FRIEND/BLACK_LIST_DELETE", (me, p) -> {
            String id = (String) me.get("userId"), t = String.valueOf(p.get("targetId"));
            set(blacks, id).remove(t);
            push(id, "FRIEND", "BLACK_LIST_DELETE", null, m("targetId", t));
        });
        w.put("USER/VISITOR_NUB_FIND", (me, p) ->
                push((String) me.get("userId"), "USER", "VISITOR_NUB_FIND", null, m("visitorNum", unreadVisitors((String) me.get("userId")))));

        // calls: the male side pays the female side's per-minute price, a minute at the join and one per payer heartbeat
        w.put("ROOM/CREATE_ROOM", (me, p) -> {
            String id = (String) me.get("userId");
            Map to = user((String) p.get("connectUserId"));
            String t = (String) to.get("userId"), mode = "voice".equals(p.get("callMode")) ? "voice" : "video";
            if (t.equals(id)) throw new Fail("USER_CAN_CREATE", "不能呼叫自己");
            if (!sockets.containsKey(t)) throw new Fail("USER_CAN_CREATE", "对方不在线，请稍后再拨");
            if (!"IDLE".equals(online(t)) || !"IDLE".equals(online(id))) throw new Fail("USER_CAN_CREATE", "对方正在通话中");
            if ("I".equals(to.get("enableVideo"))) throw new Fail("USER_CAN_CREATE", "对方已关闭通话");
            boolean callerPays = !"W".equalsIgnoreCase(String.valueOf(me.get("sex"))) || "W".equalsIgnoreCase(String.valueOf(to.get("sex")));
            Map payer = callerPays ? me : to, earner = callerPays ? to : me;
            int price = num(earner.get(mode + "Price"));
            if (num(payer.get("buyCoin")) < price) throw new Fail("HAS_NOT_ENOUGH_COIN", callerPays ? "余额不足，请先充值" : "对方余额不足");
            String roomId = newId();
            Map room = m("roomId", roomId, "callerId", id, "calleeId", t, "mode", mode, "price", price,
                    "payerId", payer.get("userId"), "earnerId", earner.get("userId"), "orderId", p.get("orderId"),
                    "state", "wait", "createTime", now(), "spent", 0, "timeLong", 0, "hidden", new HashSet<>());
            rooms.put(roomId, room);
            push(id, "ROOM", "CREATE_ROOMING", null, m("roomId", roomId, "price", price, "cover", to.get("roomPhotoPath")));
            push(t, "ROOM", "INVITATION", null, m("callMode", mode, "roomId", roomId, "invitTime", now(), "inviterBaseInfo", base(me, t)));
        });
        w.put("ROOM/JOIN_ROOM", (me, p) -> {
            Map r = room(p, "wait");
            if (!me.get("userId").equals(r.get("calleeId"))) throw new Fail("NO_RIGHT", "不是被邀请的用户");
            r.put("state", "doing");
            r.put("beginTime", now());
            charge(r);
            Map coin = m("roomId", r.get("roomId"), "coin", num(users.get(r.get("payerId")).get("buyCoin")));
            push((String) r.get("calleeId"), "ROOM", "JOIN_ROOM", null, coin);
            push((String) r.get("callerId"), "ROOM", "CREATE_ROOM", null, coin);
        });
        w.put("ROOM/HEART_BEAT", (me, p) -> {
            Map r = rooms.get(String.valueOf(p.get("roomId")));
            if (r != null && "doing".equals(r.get("state")) && me.get("userId").equals(r.get("payerId"))) charge(r);
        });
        w.put("ROOM/CANCEL_ROOM", (me, p) -> {
            Map r = room(p, "wait");
            end(r, "CANCEL_ROOM", m("roomId", r.get("roomId"), "cancelType", me.get("userId").equals(r.get("callerId")) ? "Cancel" : "Reject"));
        });
        w.put("ROOM/CLOSE_ROOM", (me, p) -> {
            Map r = room(p, null);
            if (r.get("beginTime") != null) r.put("timeLong", (int) ((System.currentTimeMillis() - time(r.get("beginTime"))) / 1000));
            end(r, "CLOSE_ROOM", m("roomId", r.get("roomId"), "earnCoin", num(r.get("spent")), "spendCoin", num(r.get("spent"))));
            coinUpdate(users.get(r.get("payerId")));
            coinUpdate(users.get(r.get("earnerId")));
        });
    }

    // ---- helpers of the handlers ----

    /** The named fields of u, then the given key/value pairs. */
    static Map pick(Map u, String keys, Object... kv) {
        Map r = new LinkedHashMap();
        for (String k : keys.split(" ")) r.put(k, u.get(k));
        r.putAll(m(kv));
        return r;
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    static byte[] one(Req q, String field) {
        List<byte[]> l = q.f.get(field);
        if (l == null || l.isEmpty()) throw new Fail("PARAM_ERROR", "上传的图片为空");
        return l.get(0);
    }

    Map photosChanged(Map me) {
        Map r = m("photoNewList", me.get("photos"));
        push((String) me.get("userId"), "USER", "PHOTO", null, r);
        return r;
    }

    /** Every user but me and those I blacklisted. */
    List<Map> others(String me) {
        List<Map> l = new ArrayList<>();
        for (Map u : users.values())
            if (!u.get("userId").equals(me) && !set(blacks, me).contains(u.get("userId"))) l.add(u);
        return l;
    }

    String online(String id) {
        for (Map r : rooms.values())
            if (id.equals(r.get("callerId")) || id.equals(r.get("calleeId"))) return ((String) r.get("mode")).toUpperCase();
        return sockets.containsKey(id) ? "IDLE" : "X";
    }

    double connectRate(Map u) {
        int all = 0, ok = 0;
        for (Map c : calls)
            if (u.get("userId").equals(c.get("calleeId"))) {
                all++;
                if (c.get("beginTime") != null) ok++;
            }
        return all == 0 ? 1 : (double) ok / all;
    }

    Map circle(Map c, String viewer) {
        List<Object> comments = new ArrayList<>(), liked = new ArrayList<>();
        for (Map cm : (List<Map>) c.get("comments")) comments.add(comment(cm, viewer));
        Map likes = (Map) c.get("likes");
        for (Object k : likes.keySet()) liked.add(m("createTime", likes.get(k), "userBaseInfo", base(users.get(k), viewer)));
        return m("id", c.get("id"), "userBaseInfo", base(users.get(c.get("userId")), viewer), "position", c.get("position"),
                "createTime", c.get("createTime"), "msg", c.get("msg"), "photoList", c.get("photoList"),
                "commentCount", comments.size(), "presentNum", c.get("presentNum"), "commentList", comments,
                "likedList", liked, "likedCount", liked.size(), "liked", likes.containsKey(viewer) ? "A" : "I");
    }

    Map comment(Map cm, String viewer) {
        return m("id", cm.get("id"), "commentMsg", cm.get("commentMsg"), "createTime", cm.get("createTime"),
                "commentUser", base(users.get(cm.get("userId")), viewer),
                "commentedUser", base(users.get(cm.get("commentedUserId")), viewer));
    }

    Map circleOf(String id) {
        for (Map c : circles) if (c.get("id").equals(id)) return c;
        throw new Fail("FRIEND_CIRCLE_NOT_EXISTS", "动态不存在或已删除");
    }

    Map giftView(Map g, String other, String direct) {
        return m("isSpecial", "N", "fromType", g.get("fromType"), "presentId", g.get("presentId"), "presentName", g.get("presentName"),
                "presentNum", g.get("presentNum"), "presentPrice", g.get("presentPrice"), "senderId", g.get("senderId"),
                "sendTime", g.get("sendTime"), "sendUserBaseInfo", base(users.get(other), null), "direct", "receive".equals(direct) ? "1" : "0");
    }

    /** A guard: the gift Constants.WatchGiftId, whatever channel it was sent through. */
    static boolean guard(Map g) {
        return Constants.WatchGiftId.equals(g.get("presentId"));
    }

    /** Guardians of a user: senders of the guard gift, by number given. */
    List<Object> watchers(String target, String viewer) {
        Map<String, Integer> n = new LinkedHashMap<>();
        for (Map g : gifts)
            if (target.equals(g.get("targetId")) && guard(g)) n.merge((String) g.get("senderId"), num(g.get("presentNum")), Integer::sum);
        List<Object> l = new ArrayList<>();
        n.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue())
                .forEach(e -> l.add(m("userBaseInfo", base(users.get(e.getKey()), viewer), "num", e.getValue())));
        return l;
    }

    List<Object> visitors(String target) {
        Map<String, Map> seen = new LinkedHashMap<>();
        for (Map v : visits) {
            if (!target.equals(v.get("targetId")) || seen.containsKey(v.get("userId"))) continue;
            Map u = users.get(v.get("userId"));
            seen.put((String) v.get("userId"), pick(u, "userId nickName sex vipId headIconPath birthday",
                    "readMark", (Boolean) v.get("read") ? 1 : 0, "lastAccessTime", v.get("time")));
        }
        return new ArrayList<>(seen.values());
    }

    List<Object> tasks(String id) {
        Map<String, String> done = tasksDone.computeIfAbsent(id, k -> new HashMap<>());
        List<Object> l = new ArrayList<>();
        for (Map t : (List<Map>) cfg.get("tasks")) {
            Map v = new LinkedHashMap<>(t);
            v.put("progress", today().equals(done.get(t.get("action"))) ? 1 : 0);
            l.add(v);
        }
        return l;
    }

    Object complete(Map me, int taskId) {
        String id = (String) me.get("userId");
        Map task = null;
        for (Map t : (List<Map>) cfg.get("tasks")) if (num(t.get("id")) == taskId) task = t;
        if (task == null) throw new Fail("PARAM_ERROR", "任务不存在");
        Map<String, String> done = tasksDone.computeIfAbsent(id, k -> new HashMap<>());
        if (today().equals(done.get(task.get("action")))) throw new Fail("TASK_DONE", "今天已经领取过了");
        done.put((String) task.get("action"), today());
        add(me, "credit", num(task.get("credit")));
        add(me, "privateLetterNum", num(task.get("privateLetterNum")));
        push(id, "USER", "TASK_COMPLETE", null, m("taskAction", task.get("action"), "credit", num(me.get("credit")),
                "privateLetterNum", num(me.get("privateLetterNum"))));
        return m("taskProgress", tasks(id), "userId", id, "privateLetterNum", num(me.get("privateLetterNum")),
                "credit", num(me.get("credit")), "buyCoin", num(me.get("buyCoin")), "profitCoin", num(me.get("profitCoin")));
    }

    Map goods(String id) {
        for (Object l : ((Map) cfg.get("goods")).values())
            for (Map g : (List<Map>) l) if (id.equals(g.get("id"))) return g;
        throw new Fail("GOODS_NOT_EXISTS", "商品不存在");
    }

    /** A new unpaid order of goods g for a user through a pay channel (its url); returns its id. */
    String order(Map me, Map g, String channel) {
        String id = newId();
        orders.add(m("id", id, "userId", me.get("userId"), "goodsId", g.get("id"), "price", g.get("price"),
                "channel", channel, "state", "UNPAID", "createTime", now()));
        return id;
    }

    /**
     * Users as InviteInfo: each one's invites since the given time and the reward for them (backend.json
     * inviteReward each); since < 0 for one's own invited users, each of them one invite of one's own.
     */
    List<Map> invites(List<Map> users, long since) {
        List<Map> l = new ArrayList<>();
        for (Map u : users) {
            int n = since < 0 ? 1 : invited(u, since).size();
            l.add(pick(u, "userId headIconPath nickName sex vipId birthday", "inviteNum", n, "profit", n * num(cfg.get("inviteReward"))));
        }
        return l;
    }

    /** Users who registered with u's short id as inviter since the given time. */
    List<Map> invited(Map u, long since) {
        List<Map> l = new ArrayList<>();
        for (Map x : users.values())
            if (Objects.equals(u.get("shortId"), x.get("inviterId")) && time(x.get("regeditTime")) >= since) l.add(x);
        return l;
    }

    List<Map> open(List<Map> l) {
        List<Map> r = new ArrayList<>();
        for (Map a : l) if (!(Boolean) a.get("closed")) r.add(a);
        return r;
    }

    List<Map> mine(List<Map> l, String id) {
        List<Map> r = new ArrayList<>();
        for (Map x : l) if (id.equals(x.get("userId"))) r.add(x);
        return r;
    }

    Map appoint(Map a, String viewer) {
        Map u = users.get(a.get("userId"));
        List<Object> resp = new ArrayList<>();
        for (String r : (List<String>) a.get("responders")) resp.add(base(users.get(r), viewer));
        Map v = new LinkedHashMap<>(a);
        v.remove("responders");
        v.put("isResponse", ((List<?>) a.get("responders")).contains(viewer) ? "Y" : "N");
        v.put("userBaseInfo", pick(u, "userId nickName headIconPath birthday city sex vipId"));
        if (!u.get("userId").equals(viewer) && hides(u, "hideCity")) ((Map) v.get("userBaseInfo")).remove("city");
        v.put("responseList", resp);
        return v;
    }

    Map appointOf(String id) {
        for (Map a : appoints) if (a.get("id").equals(id) && !(Boolean) a.get("closed")) return a;
        throw new Fail("APPOINT_NOT_EXISTS", "约会不存在或已关闭");
    }

    /** Stores a chat message and sends it to both sides; replying marks the other side's messages read. */
    void chat(Map from, Map to, String type, String msg) {
        String f = (String) from.get("userId"), t = (String) to.get("userId");
        for (Map c : chats) if (t.equals(c.get("fromId")) && f.equals(c.get("toId"))) c.put("read", true);
        Map c = m("id", newId(), "fromId", f, "toId", t, "msgType", type, "msg", msg, "createTime", now(),
                "read", false, "hidden", new HashSet<>());
        chats.add(c);
        push(t, "CHAT", "NEW_MSG_CHAT", null, m("userBaseInfoWsVo", base(from, t), "chatMessage", message(c, t)));
        push(f, "CHAT", "NEW_MSG_CHAT", null, m("userBaseInfoWsVo", base(to, f), "chatMessage", message(c, f)));
    }

    Map message(Map c, String viewer) {
        return m("id", c.get("id"), "fromId", c.get("fromId"), "toId", c.get("toId"), "msgType", c.get("msgType"),
                "message", c.get("msg"), "createTime", c.get("createTime"), "received", viewer.equals(c.get("toId")), "status", "SUCCESS");
    }

    Map room(Map p, String state) {
        Map r = rooms.get(String.valueOf(p.get("roomId")));
        if (r == null || state != null && !state.equals(r.get("state"))) throw new Fail("ROOM_NOT_EXISTS", "通话已结束");
        return r;
    }

    /** One minute of a call: moves the price from payer to earner, or tells both sides the payer is out of coins (and the earner when it soon will be). */
    void charge(Map r) {
        Map payer = users.get(r.get("payerId")), earner = users.get(r.get("earnerId"));
        int price = num(r.get("price"));
        String[] both = {(String) r.get("callerId"), (String) r.get("calleeId")};
        if (num(payer.get("buyCoin")) < price) {
            for (String id : both) push(id, "ROOM", "SETTLE_ROOM", "BALANCE_HAS_NOT_ENOUGH", m("roomId", r.get("roomId")));
            return;
        }
        add(payer, "buyCoin", -price);
        add(earner, "profitCoin", price);
        r.put("spent", num(r.get("spent")) + price);
        for (String id : both) push(id, "ROOM", "VIDEO_MONEY_CHANGED", null, m("coin", num(payer.get("buyCoin"))));
        if (num(payer.get("buyCoin")) < 2 * price) {
            for (String id : both) push(id, "ROOM", "SETTLE_ROOM", "WARM", m("roomId", r.get("roomId")));
            push((String) earner.get("userId"), "ROOM", "BALANCE_TOO_LOW", null, m()); // the other side is told
        }
    }

    void end(Map r, String opera, Map param) {
        rooms.remove(r.get("roomId"));
        r.put("state", "end");
        r.put("endTime", now());
        if (num(r.get("spent")) > 0) {
            bill((String) r.get("payerId"), -num(r.get("spent")), "VIDEO");
            bill((String) r.get("earnerId"), num(r.get("spent")), "VIDEO");
        }
        calls.add(0, r);
        push((String) r.get("callerId"), "ROOM", opera, null, param);
        push((String) r.get("calleeId"), "ROOM", opera, null, param);
    }
}
