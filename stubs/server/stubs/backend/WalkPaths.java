// The backend's walking and challenge paths (stand-in for server A): the walk top (walk/walkInfo), the daily step
// goal (walk/target), the step upload (walk/stepsCount), the primary device (walk/setPrimary), the two-week and
// limited solo challenges (challenge/solo/*) and the team challenge (challenge/team/*: create, join, info,
// history, invite code, ranking, leader change, exit, member removal, rename, bingo card, notices).
// The app takes the walk user's goal over at launch from walk/walkUser.
// Stored from the start: one other team, "Morning Walkers" (code T00001, to join with the link
// com.zaltador.cokeon://open?screenName=teamChallenge&teamId=T00001), whose members Aki (leader), Ren and Mio have
// bought this month at two machines (SEED_PURCHASES).
// Steps are what the app uploads; purchases (missions, hundred challenge, bingo, ranking) are the users' vended
// purchases that VendingPaths keeps.
package stubs.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

final class WalkPaths {

    /** Daily goals offered by walk/target (a week's goal is seven days of it). */
    static final int[] TARGETS = {5000, 8000, 10000, 12000};
    /** Purchases that clear a team's hundred challenge. */
    static final int HUNDRED = 100;
    static final int MAX_MEMBERS = 8;
    /** Bingo card lines: rows 1-4, columns 5-8, diagonals 9 and 10, as square indexes 0-15. */
    static final int[][] LINES = {
            {0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15},
            {0, 4, 8, 12}, {1, 5, 9, 13}, {2, 6, 10, 14}, {3, 7, 11, 15},
            {0, 5, 10, 15}, {3, 6, 9, 12}};

    /** The stored team's members (the first leads) and their purchases: buyer index, product code, machine. */
    static final String[] SEED_MEMBERS = {"Aki", "Ren", "Mio"};
    static final Object[][] SEED_PURCHASES = {
            {0, 110001L, "0001_01_0001"}, {1, 110002L, "0001_01_0001"}, {0, 110003L, "0001_01_0002"},
            {2, 110001L, "0001_01_0001"}, {0, 110001L, "0001_01_0002"}, {1, 110003L, "0001_01_0001"}};
    /** The limited challenge: kinds of product bought this month. */
    static final int LIMITED_KINDS = 3;

    /** A user's walk state. status: 0 primary device, 3 no walk user yet (no goal set). */
    static final class Walk {
        /** The walk's id on this server. */
        final int userId;
        int status = 3;
        int targetSteps;
        /** Steps per day, keyed "yyyy/MM/dd". */
        final Map<String, Integer> steps = new TreeMap<>();

        Walk(int userId) {
            this.userId = userId;
        }
    }

    static final class Team {
        final String id;
        String name;
        final Date created = new Date();
        /** Members in joining order; each one's colour is 1 + its joining index. */
        final List<Backend.User> members = new ArrayList<>();
        final Map<Backend.User, Integer> colors = new HashMap<>();
        Backend.User leader;
        int challengeCount = 1;
        Date challengeStart = today();
        /** Finished hundred challenges, oldest first. */
        final List<Map<String, Object>> history = new ArrayList<>();

        Team(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Backend backend;
    private final Map<Backend.User, Walk> walks = new HashMap<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private int nextTeam = 1;
    private static WalkPaths installed;

    private WalkPaths(Backend backend) {
        this.backend = backend;
    }

    /** Whether the user takes part in walking: a walk user made by setting a goal. */
    static boolean walkJoined(Backend backend, Backend.User user) {
        Walk walk = installed != null && installed.backend == backend ? installed.walks.get(user) : null;
        return walk != null && walk.status != 3;
    }

    /** A returning walker's stored walk: the daily goal set and the steps uploaded yesterday from the old phone. */
    static void walkedYesterday(Backend backend, Backend.User user, int targetSteps, int steps) {
        Walk walk = installed.walk(user);
        walk.status = 0;
        walk.targetSteps = targetSteps;
        walk.steps.put(format(addDays(today(), -1), "yyyy/MM/dd"), steps);
    }

    /** The stored team and its members' vended purchases (after VendingPaths is installed). */
    private void seed() {
        Team team = new Team(String.format(Locale.ROOT, "T%05d", nextTeam++), "Morning Walkers");
        teams.put(team.id, team);
        List<Backend.User> members = new ArrayList<>();
        for (String name : SEED_MEMBERS) {
            Backend.User member = backend.newUser("seed-" + name);
            member.nickname = name;
            join(team, member);
            members.add(member);
        }
        team.leader = members.get(0);
        VendingPaths vending = VendingPaths.of(backend);
        Map<Long, String> names = Map.of(110001L, "コーラ", 110002L, "コーヒー", 110003L, "天然水");
        for (int i = 0; i < SEED_PURCHASES.length; i++) {
            long code = (Long) SEED_PURCHASES[i][1];
            VendingPaths.Purchase purchase = new VendingPaths.Purchase(i + 1, "CASH", code, 130, names.get(code), "J" + code);
            purchase.vended = true;
            purchase.machineId = (String) SEED_PURCHASES[i][2];
            vending.purchasesOf(members.get((Integer) SEED_PURCHASES[i][0])).add(purchase);
        }
    }

    static void install(Backend backend) {
        WalkPaths paths = new WalkPaths(backend);
        installed = paths;
        paths.seed();
        backend.route("walk/walkInfo", paths::walkInfo);
        backend.route("walk/walkUser", paths::walkUser);
        backend.route("walk/target", paths::target);
        backend.route("walk/stepsCount", paths::stepsCount);
        backend.route("walk/setPrimary", paths::setPrimary);
        backend.route("challenge/solo/campaigns", paths::soloCampaigns);
        backend.route("challenge/solo/status", paths::soloStatus);
        backend.route("challenge/solo/limited", paths::soloLimited);
        backend.route("challenge/team/create", paths::teamCreate);
        backend.route("challenge/team/join", paths::teamJoin);
        backend.route("challenge/team/info", paths::teamInfo);
        backend.route("challenge/team/history", paths::teamHistory);
        backend.route("challenge/team/invite_code", paths::teamInviteCode);
        backend.route("challenge/team/ranking", paths::teamRanking);
        backend.route("challenge/team/change_leader", paths::teamChangeLeader);
        backend.route("challenge/team/exit", paths::teamExit);
        backend.route("challenge/team/remove", paths::teamRemove);
        backend.route("challenge/team/update", paths::teamUpdate);
        backend.route("challenge/team/bingo", paths::teamBingo);
        backend.route("challenge/team/notices", paths::teamNotices);
    }

    // ---------------------------------------------------------------- helpers

    private Backend.User user(Backend.Request request) {
        String token = request.accessToken();
        return token == null ? null : backend.usersByToken.get(token);
    }

    private static Backend.Reply unauthorized() {
        return Backend.Reply.json(401, Backend.result(1));
    }

    private static Backend.Reply ok(Map<String, Object> body) {
        return Backend.Reply.json(200, body);
    }

    /** result 1 with a reason code, as the challenge screens read errors. */
    private static Backend.Reply reason(String code) {
        Map<String, Object> body = Backend.result(1);
        Map<String, Object> reason = new LinkedHashMap<>();
        reason.put("code", code);
        body.put("reason", reason);
        return ok(body);
    }

    /** Days are Tokyo's days, as the app keys the steps it reads (HealthConnectDataSource). */
    private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");

    private static SimpleDateFormat dateFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.JAPAN);
        format.setTimeZone(TOKYO);
        return format;
    }

    private static String format(Date date, String pattern) {
        return dateFormat(pattern).format(date);
    }

    private static Date today() {
        Calendar calendar = Calendar.getInstance(TOKYO, Locale.JAPAN);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static Date addDays(Date date, int days) {
        return new Date(date.getTime() + days * 86400000L);
    }

    private Walk walk(Backend.User user) {
        return walks.computeIfAbsent(user, u -> new Walk(walks.size() + 1));
    }

    private static String memberId(Backend.User user) {
        return "M" + user.appId;
    }

    private Backend.User member(Team team, String encryptedMemberId) {
        for (Backend.User member : team.members) {
            if (memberId(member).equals(encryptedMemberId)) {
                return member;
            }
        }
        return null;
    }

    private Team team(Backend.User user) {
        return user.teamId == null ? null : teams.get(user.teamId);
    }

    private int stepsBetween(Walk walk, Date from, Date to) {
        int sum = 0;
        for (Date day = from; !day.after(to); day = addDays(day, 1)) {
            sum += walk.steps.getOrDefault(format(day, "yyyy/MM/dd"), 0);
        }
        return sum;
    }

    /** The user's vended purchases (VendingPaths) made on or after the moment, oldest first. */
    private List<VendingPaths.Purchase> purchasesSince(Backend.User user, Date since) {
        List<VendingPaths.Purchase> bought = new ArrayList<>();
        VendingPaths vending = VendingPaths.of(backend);
        if (vending == null) {
            return bought;
        }
        for (VendingPaths.Purchase purchase : vending.purchasesOf(user)) {
            if (purchase.vended && !purchase.date.before(since)) {
                bought.add(purchase);
            }
        }
        return bought;
    }

    // ---------------------------------------------------------------- walk

    /** Monday of the week holding the day. */
    private static Date weekStart(Date day) {
        Calendar calendar = Calendar.getInstance(TOKYO, Locale.JAPAN);
        calendar.setTime(day);
        int back = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return addDays(day, -back);
    }

    private Backend.Reply walkInfo(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Walk walk = walk(user);
        Date today = today();
        List<Object> weekly = new ArrayList<>();
        // The four weeks up to this one, oldest first; a week's goal is seven days of the daily goal.
        for (int week = 3; week >= 0; week--) {
            Date start = addDays(weekStart(today), -7 * week);
            Date end = addDays(start, 6);
            int steps = stepsBetween(walk, start, end);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("start", format(start, "yyyy/MM/dd"));
            info.put("end", format(end, "yyyy/MM/dd"));
            info.put("steps", steps);
            info.put("isTargetAchievement", walk.targetSteps > 0 && steps >= walk.targetSteps * 7 ? 1 : 0);
            info.put("targetSteps", String.valueOf(walk.targetSteps * 7));
            weekly.add(info);
        }
        int total = 0;
        for (int steps : walk.steps.values()) {
            total += steps;
        }
        Date monthStart = addDays(today, 1 - Integer.parseInt(format(today, "d")));
        List<Object> campaigns = new ArrayList<>();
        campaigns.add(campaign(1, "累計歩数チャレンジ", total, 1000000, null, null));
        Date monthEnd = addDays(monthStart, 27);
        if (!monthEnd.before(today)) {
            campaigns.add(campaign(2, "今月の歩数チャレンジ", stepsBetween(walk, monthStart, today), 200000,
                    monthStart, monthEnd));
        }

        Map<String, Object> body = Backend.result(0);
        body.put("status", walk.status);
        body.put("todaySteps", stepsBetween(walk, today, today));
        // the weekly challenge runs against the user's goal; the campaigns while one of them runs
        body.put("isWeeklyCampaignActive", walk.targetSteps > 0 ? 1 : 0);
        body.put("isTotalCampaignActive", campaigns.isEmpty() ? 0 : 1);
        body.put("userId", walk.userId);
        body.put("isStepsInstrumentationNone", walk.steps.isEmpty() ? 1 : 0);
        body.put("targetSteps", walk.targetSteps);
        body.put("weekly", weekly);
        body.put("campaign", campaigns);
        return ok(body);
    }

    /** The user's walk state and daily goal, which the app takes over at launch. */
    private Backend.Reply walkUser(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Walk walk = walk(user);
        Map<String, Object> body = Backend.result(0);
        body.put("status", walk.status);
        body.put("targetSteps", walk.targetSteps);
        return ok(body);
    }

    private Map<String, Object> campaign(int type, String title, int current, int target, Date start, Date end) {
        Map<String, Object> campaign = new LinkedHashMap<>();
        campaign.put("id", type);
        campaign.put("type", type);
        campaign.put("title", title);
        campaign.put("currentValue", current);
        campaign.put("targetValue", target);
        campaign.put("imageUrl", backend.getBaseUrl() + "static/images/walk/campaign_" + type + ".png");
        campaign.put("transitionUrl", backend.getBaseUrl() + "campaign/walk/" + type + ".html");
        campaign.put("start", start == null ? "" : format(start, "yyyy/MM/dd HH:mm:ss"));
        // The end is the last second of the end day.
        campaign.put("end", end == null ? "" : format(new Date(addDays(end, 1).getTime() - 1000), "yyyy/MM/dd HH:mm:ss"));
        campaign.put("isNewArrivalDisplay", 0);
        campaign.put("isEntry", 1);
        return campaign;
    }

    /** GET: the goals to choose from ("target"); POST targetSteps: the user's goal, which makes the walk user. */
    private Backend.Reply target(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        if ("POST".equals(request.method)) {
            String targetSteps = request.param("targetSteps");
            int value;
            try {
                value = Integer.parseInt(targetSteps);
            } catch (NumberFormatException e) {
                return Backend.Reply.json(400, Backend.result(1));
            }
            Walk walk = walk(user);
            walk.targetSteps = value;
            walk.status = 0;
            return ok(Backend.result(0));
        }
        List<Object> targets = new ArrayList<>();
        for (int i = 0; i < TARGETS.length; i++) {
            Map<String, Object> target = new LinkedHashMap<>();
            target.put("id", i + 1);
            target.put("targetSteps", TARGETS[i]);
            target.put("targetWeeklySteps", TARGETS[i] * 7);
            targets.add(target);
        }
        Map<String, Object> body = Backend.result(0);
        body.put("target", targets);
        return ok(body);
    }

    /**
     * POST of the steps read from Health Connect: "stepsData" (or "steps"), a JSON object of "yyyy/MM/dd" to that
     * day's steps. Answers the device status, the week's total and the notifications of goals reached.
     */
    private Backend.Reply stepsCount(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Walk walk = walk(user);
        Date weekStart = weekStart(today());
        boolean reachedBefore = walk.targetSteps > 0 && stepsBetween(walk, weekStart, today()) >= walk.targetSteps * 7;
        String data = request.param("stepsData", "steps");
        if (data != null) {
            for (Map.Entry<String, String> day : Json.readFlat(data).entrySet()) {
                try {
                    walk.steps.put(day.getKey(), Integer.parseInt(day.getValue()));
                } catch (NumberFormatException e) {
                    // a day whose count is not a number is skipped
                }
            }
        }
        int weeklyTotal = stepsBetween(walk, weekStart, today());
        List<Object> notifications = new ArrayList<>();
        if (!reachedBefore && walk.targetSteps > 0 && weeklyTotal >= walk.targetSteps * 7) {
            Map<String, Object> notification = new LinkedHashMap<>();
            notification.put("id", 1);
            notification.put("title", "今週の目標達成");
            notification.put("text", "今週の目標歩数を達成しました。");
            notifications.add(notification);
        }
        Map<String, Object> body = Backend.result(0);
        body.put("status", walk.status == 3 ? 0 : walk.status);
        body.put("lastModified", format(new Date(), "yyyy/MM/dd HH:mm:ss.SSS"));
        body.put("weeklyTotalSteps", weeklyTotal);
        body.put("notification", notifications);
        return ok(body);
    }

    private Backend.Reply setPrimary(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Walk walk = walk(user);
        if (walk.status != 3) {
            walk.status = 0;
        }
        Map<String, Object> body = Backend.result(0);
        body.put("todaySteps", stepsBetween(walk, today(), today()));
        body.put("targetSteps", walk.targetSteps);
        body.put("userId", walk.userId);
        body.put("weeklyTotalSteps", stepsBetween(walk, weekStart(today()), today()));
        return ok(body);
    }

    // ---------------------------------------------------------------- solo challenges

    /** The two-week round holding today, counted from a fixed Monday. */
    private static Date roundStart() {
        Date origin = weekStart(today());
        long weeks = (origin.getTime() / 86400000L) / 7;
        return weeks % 2 == 0 ? origin : addDays(origin, -7);
    }

    /** The round's missions: buy n bottles for n = 1, 3, 5. */
    private static final int[] MISSION_TARGETS = {1, 3, 5};

    private Backend.Reply soloCampaigns(Backend.Request request) {
        if (user(request) == null) {
            return unauthorized();
        }
        Date start = roundStart();
        Map<String, Object> campaignInfo = new LinkedHashMap<>();
        campaignInfo.put("backGroundImageUrl", backend.getBaseUrl() + "static/images/challenge/mission_bg.png");
        campaignInfo.put("campaignType", 1);
        campaignInfo.put("startDate", format(start, "yyyy/MM/dd"));
        campaignInfo.put("endDate", format(addDays(start, 13), "yyyy/MM/dd"));
        List<Object> challenges = new ArrayList<>();
        for (int i = 0; i < MISSION_TARGETS.length; i++) {
            Map<String, Object> challenge = new LinkedHashMap<>();
            challenge.put("challengeBannerImageUrl", backend.getBaseUrl() + "static/images/challenge/mission_" + (i + 1) + ".png");
            challenge.put("challengeType", 1);
            challenge.put("encryptedChallengeId", "MISSION" + (i + 1));
            challenge.put("targetNumber", MISSION_TARGETS[i]);
            challenge.put("transitionUrl", backend.getBaseUrl() + "campaign/mission/" + (i + 1) + ".html");
            challenges.add(challenge);
        }
        Map<String, Object> body = Backend.result(0);
        body.put("campaignInfo", campaignInfo);
        body.put("challengeInfoList", challenges);
        return ok(body);
    }

    private Backend.Reply soloStatus(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        int bought = purchasesSince(user, roundStart()).size();
        List<Object> challenges = new ArrayList<>();
        for (int i = 0; i < MISSION_TARGETS.length; i++) {
            Map<String, Object> challenge = new LinkedHashMap<>();
            challenge.put("encryptedChallengeId", "MISSION" + (i + 1));
            challenge.put("isClear", bought >= MISSION_TARGETS[i]);
            challenge.put("purchaseNumber", Math.min(bought, MISSION_TARGETS[i]));
            challenges.add(challenge);
        }
        // Earlier rounds cleared one after another, back from the last one.
        int continuous = 0;
        for (Date start = addDays(roundStart(), -14); ; start = addDays(start, -14)) {
            int inRound = purchasesSince(user, start).size() - purchasesSince(user, addDays(start, 14)).size();
            if (inRound < MISSION_TARGETS[MISSION_TARGETS.length - 1]) {
                break;
            }
            continuous++;
        }
        Map<String, Object> campaignInfo = new LinkedHashMap<>();
        campaignInfo.put("numberOfContinuousAchievement", continuous);
        Map<String, Object> body = Backend.result(0);
        body.put("campaignInfo", campaignInfo);
        body.put("challengeInfoList", challenges);
        return ok(body);
    }

    private Backend.Reply soloLimited(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        boolean bought = !purchasesSince(user, new Date(0)).isEmpty();
        Set<Long> kinds = new HashSet<>();
        for (VendingPaths.Purchase purchase : purchasesSince(user, addDays(today(), 1 - Integer.parseInt(format(today(), "d"))))) {
            kinds.add(purchase.productCode);
        }
        Map<String, Object> tutorial = new LinkedHashMap<>();
        tutorial.put("challengeBannerImageUrl", backend.getBaseUrl() + "static/images/challenge/tutorial.png");
        tutorial.put("encryptedChallengeId", "TUTORIAL1");
        tutorial.put("isClear", bought);
        tutorial.put("transitionUrl", backend.getBaseUrl() + "campaign/mission/tutorial.html");
        Map<String, Object> limited = new LinkedHashMap<>();
        limited.put("challengeBannerImageUrl", backend.getBaseUrl() + "static/images/challenge/limited.png");
        limited.put("encryptedChallengeId", "LIMITED1");
        limited.put("isClear", kinds.size() >= LIMITED_KINDS);
        limited.put("transitionUrl", backend.getBaseUrl() + "campaign/mission/limited.html");
        Map<String, Object> body = Backend.result(0);
        body.put("limitedChallengeList", List.of(limited));
        body.put("tutorialChallengeList", List.of(tutorial));
        return ok(body);
    }

    // ---------------------------------------------------------------- team challenge

    private int purchases(Backend.User member, Team team) {
        return purchasesSince(member, team.challengeStart).size();
    }

    /** Starts the next hundred challenge once the current one is cleared, keeping the cleared one as history. */
    private void advance(Team team) {
        int total = 0;
        for (Backend.User member : team.members) {
            total += purchases(member, team);
        }
        if (total >= HUNDRED) {
            Map<String, Object> finished = challengeVo(team, null);
            ((Map<String, Object>) finished.get("challengeInfo")).put("achieveDate", format(today(), "yyyy/MM/dd"));
            team.history.add(finished);
            team.challengeCount++;
            team.challengeStart = new Date();
        }
    }

    private Map<String, Object> challengeVo(Team team, Backend.User viewer) {
        Map<String, Object> challengeInfo = new LinkedHashMap<>();
        challengeInfo.put("achieveDate", "");
        challengeInfo.put("challengeCount", team.challengeCount);
        challengeInfo.put("startDate", format(team.challengeStart, "yyyy/MM/dd"));
        challengeInfo.put("teamId", team.id);
        challengeInfo.put("teamName", team.name);
        List<Object> members = new ArrayList<>();
        for (Backend.User member : team.members) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("encryptedMemberId", memberId(member));
            info.put("memberColor", team.colors.get(member));
            info.put("nickName", member.nickname);
            info.put("iconImageUrl", member.profileImageUrl);
            info.put("purchaseNumber", purchases(member, team));
            info.put("role", member == team.leader ? 1 : 2);
            members.add(info);
        }
        Map<String, Object> body = Backend.result(0);
        body.put("challengeInfo", challengeInfo);
        body.put("userRole", viewer == null ? 0 : viewer == team.leader ? 1 : 2);
        body.put("memberInfoList", members);
        return body;
    }

    private void join(Team team, Backend.User user) {
        Set<Integer> used = new HashSet<>(team.colors.values());
        int color = 1;
        while (used.contains(color)) {
            color++;
        }
        team.members.add(user);
        team.colors.put(user, color);
        user.teamId = team.id;
    }

    private void leave(Team team, Backend.User user) {
        team.members.remove(user);
        team.colors.remove(user);
        user.teamId = null;
        if (team.members.isEmpty()) {
            teams.remove(team.id);
        } else if (team.leader == user) {
            team.leader = team.members.get(0);
        }
    }

    private Backend.Reply teamCreate(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        if (team(user) != null) {
            return reason("101");
        }
        String name = request.param("teamName");
        Team team = new Team(String.format(Locale.ROOT, "T%05d", nextTeam++), name == null ? "" : name);
        teams.put(team.id, team);
        join(team, user);
        team.leader = user;
        return ok(Backend.result(0));
    }

    /** 101 already in a team, 102 no such team (or it was dissolved), 103 the team is full. */
    private Backend.Reply teamJoin(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        if (team(user) != null) {
            return reason("101");
        }
        String teamId = request.param("teamId");
        Team team = teamId == null ? null : teams.get(teamId);
        if (team == null) {
            return reason("102");
        }
        if (team.members.size() >= MAX_MEMBERS) {
            return reason("103");
        }
        join(team, user);
        return ok(Backend.result(0));
    }

    /** The user's team; no challengeInfo when the user has none. 102 when asked for a team the user has left. */
    private Backend.Reply teamInfo(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Team team = team(user);
        if (team == null) {
            String asked = request.param("teamId");
            return asked != null ? reason("102") : ok(Backend.result(0));
        }
        advance(team);
        return ok(challengeVo(team, user));
    }

    private Backend.Reply teamHistory(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Team team = team(user);
        if (team == null) {
            return reason("101");
        }
        Map<String, Object> body = Backend.result(0);
        body.put("challengeHistoryInfoList", new ArrayList<>(team.history));
        return ok(body);
    }

    private Backend.Reply teamInviteCode(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Team team = team(user);
        if (team == null) {
            return reason("101");
        }
        if (team.members.size() >= MAX_MEMBERS) {
            return reason("102");
        }
        Map<String, Object> body = Backend.result(0);
        body.put("inviteCode", "com.zaltador.cokeon://open?screenName=teamChallenge&teamId=" + team.id);
        return ok(body);
    }

    /**
     * The month's ranking of the team's members ("yyyy-MM", this month when absent): bottles bought, kinds of
     * product and machines used.
     */
    private Backend.Reply teamRanking(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Team team = team(user);
        if (team == null) {
            return reason("101");
        }
        String month = request.param("targetMonth");
        Date from;
        try {
            from = month == null ? dateFormat("yyyy-MM").parse(format(today(), "yyyy-MM"))
                    : dateFormat("yyyy-MM").parse(month);
        } catch (ParseException e) {
            return reason("102");
        }
        Calendar next = Calendar.getInstance(TOKYO, Locale.JAPAN);
        next.setTime(from);
        next.add(Calendar.MONTH, 1);
        List<Object> rankings = new ArrayList<>();
        for (int type = 1; type <= 3; type++) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Backend.User member : team.members) {
                List<VendingPaths.Purchase> bought = purchasesSince(member, from);
                bought.removeAll(purchasesSince(member, next.getTime()));
                Set<Long> kinds = new HashSet<>();
                Set<String> machines = new HashSet<>();
                for (VendingPaths.Purchase purchase : bought) {
                    kinds.add(purchase.productCode);
                    if (purchase.machineId != null) {
                        machines.add(purchase.machineId);
                    }
                }
                // 1 bottles, 2 kinds of product, 3 machines used
                int record = type == 1 ? bought.size() : type == 2 ? kinds.size() : machines.size();
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("encryptedMemberId", memberId(member));
                entry.put("memberColor", team.colors.get(member));
                entry.put("nickName", member.nickname);
                entry.put("iconImageUrl", member.profileImageUrl);
                entry.put("record", record);
                entry.put("role", member == team.leader ? 1 : 2);
                list.add(entry);
            }
            list.sort((a, b) -> Integer.compare((Integer) b.get("record"), (Integer) a.get("record")));
            for (int i = 0; i < list.size(); i++) {
                list.get(i).put("order", i + 1);
            }
            Map<String, Object> ranking = new LinkedHashMap<>();
            ranking.put("rankingType", type);
            ranking.put("memberList", list);
            rankings.add(ranking);
        }
        Map<String, Object> teamInfo = new LinkedHashMap<>();
        teamInfo.put("targetMonth", format(from, "yyyy-MM"));
        teamInfo.put("createdDatetime", format(team.created, "yyyy-MM-dd HH:mm:ss"));
        teamInfo.put("teamName", team.name);
        teamInfo.put("rankingList", rankings);
        Map<String, Object> body = Backend.result(0);
        body.put("teamInfo", teamInfo);
        return ok(body);
    }

    /** Leader only (102 otherwise); 103 when the named member is not in the team. */
    private Backend.Reply teamChangeLeader(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Team team = team(user);
        if (team == null) {
            return reason("101");
        }
        if (team.leader != user) {
            return reason("102");
        }
        Backend.User member = member(team, request.param("encryptedMemberId"));
        if (member == null) {
            return reason("103");
        }
        team.leader = member;
        return ok(Backend.result(0));
    }

    /** The user leaves; a leader leaving dissolves the team. */
    private Backend.Reply teamExit(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Team team = team(user);
        if (team == null) {
            return reason("101");
        }
        if (team.leader == user) {
            for (Backend.User member : new ArrayList<>(team.members)) {
                member.teamId = null;
            }
            teams.remove(team.id);
        } else {
            leave(team, user);
        }
        return ok(Backend.result(0));
    }

    private Backend.Reply teamRemove(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Team team = team(user);
        if (team == null) {
            return reason("101");
        }
        if (team.leader != user) {
            return reason("102");
        }
        Backend.User member = member(team, request.param("encryptedMemberId"));
        if (member == null || member == user) {
            return reason("103");
        }
        leave(team, member);
        return ok(Backend.result(0));
    }

    private Backend.Reply teamUpdate(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Team team = team(user);
        if (team == null) {
            return reason("101");
        }
        if (team.leader != user) {
            return reason("102");
        }
        String name = request.param("teamName");
        if (name != null) {
            team.name = name;
        }
        return ok(Backend.result(0));
    }

    /**
     * This month's bingo card of the team: the team's purchases of the month mark the squares in order, each by
     * its buyer; a line with four marks is a bingo, with three a reach.
     */
    private Map<String, Object> bingoCard(Team team) {
        Date today = today();
        Date monthStart = addDays(today, 1 - Integer.parseInt(format(today, "d")));
        Calendar end = Calendar.getInstance(TOKYO, Locale.JAPAN);
        end.setTime(monthStart);
        end.add(Calendar.MONTH, 1);
        end.add(Calendar.SECOND, -1);
        String cardId = team.id + "-" + format(monthStart, "yyyyMM");

        List<Object[]> bought = new ArrayList<>();
        for (Backend.User member : team.members) {
            for (VendingPaths.Purchase purchase : purchasesSince(member, monthStart)) {
                bought.add(new Object[]{purchase.id, member});
            }
        }
        bought.sort((a, b) -> Long.compare((Long) a[0], (Long) b[0]));
        String[] markedBy = new String[16];
        for (int i = 0; i < Math.min(16, bought.size()); i++) {
            markedBy[i] = memberId((Backend.User) bought.get(i)[1]);
        }

        List<Object> lines = new ArrayList<>();
        Set<Integer> lastOnes = new HashSet<>();
        int bingos = 0;
        for (int line = 0; line < LINES.length; line++) {
            int marks = 0;
            int open = -1;
            int last = -1;
            for (int square : LINES[line]) {
                if (markedBy[square] != null) {
                    marks++;
                    last = Math.max(last, square);
                } else {
                    open = square;
                }
            }
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("lineNumber", line + 1);
            status.put("status", marks == 4 ? 2 : marks == 3 ? 1 : 0);
            status.put("encryptedAchievedMemberId", marks == 4 ? markedBy[last] : null);
            lines.add(status);
            if (marks == 4) {
                bingos++;
            } else if (marks == 3) {
                lastOnes.add(open);
            }
        }
        List<Object> squares = new ArrayList<>();
        List<String> productNames = new ArrayList<>();
        List<String> productCodes = new ArrayList<>(backend.products.keySet());
        for (Backend.Product product : backend.products.values()) {
            productNames.add(product.name);
        }
        for (int i = 0; i < 16; i++) {
            Map<String, Object> square = new LinkedHashMap<>();
            // Even squares name a product; odd squares a member (in joining order), who must buy there.
            Backend.User target = i % 2 == 1 ? team.members.get((i / 2) % team.members.size()) : null;
            square.put("squareNumber", i + 1);
            square.put("marked", markedBy[i] != null);
            square.put("text", target == null ? productNames.get((i / 2) % productNames.size()) : "");
            square.put("productImageUrl", target == null
                    ? backend.getBaseUrl() + "static/images/product/" + productCodes.get((i / 2) % productCodes.size()) + ".png" : "");
            square.put("encryptedTargetMemberId", target == null ? null : memberId(target));
            square.put("encryptedMarkedMemberId", markedBy[i]);
            square.put("isLastOne", lastOnes.contains(i));
            squares.add(square);
        }
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("bingoCardId", cardId);
        card.put("cardHeaderImageUrl", backend.getBaseUrl() + "static/images/bingo/header_" + format(monthStart, "MM") + ".png");
        card.put("cardBackgroundColor", "FFF4E0");
        card.put("achievementDate", bingos >= 2 ? format(today, "yyyy/MM/dd HH:mm:ss") : "");
        card.put("startDate", format(monthStart, "yyyy/MM/dd HH:mm:ss"));
        card.put("endDate", format(end.getTime(), "yyyy/MM/dd HH:mm:ss"));
        card.put("title", format(monthStart, "M") + "月のビンゴチャレンジ");
        card.put("squares", squares);
        card.put("lineStatus", lines);
        card.put("bingos", bingos);
        return card;
    }

    private Backend.Reply teamBingo(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Team team = team(user);
        if (team == null) {
            return reason("101");
        }
        Map<String, Object> card = bingoCard(team);
        card.remove("bingos");
        Map<String, Object> body = Backend.result(0);
        body.put("cardInfo", card);
        return ok(body);
    }

    /** The team's notices: its member count, and its bingo card's reach and two-bingo marks. */
    private Backend.Reply teamNotices(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        List<Object> notices = new ArrayList<>();
        Team team = team(user);
        if (team != null) {
            notices.add(notice("team_" + team.id + "_members_" + team.members.size()));
            Map<String, Object> card = bingoCard(team);
            boolean reach = false;
            for (Object line : (List<?>) card.get("lineStatus")) {
                reach |= Integer.valueOf(1).equals(((Map<?, ?>) line).get("status"));
            }
            if (reach) {
                notices.add(notice("BINGO_REACH_" + card.get("bingoCardId")));
            }
            if ((Integer) card.get("bingos") >= 2) {
                notices.add(notice("BINGO_2BINGOS_" + card.get("bingoCardId")));
            }
        }
        Map<String, Object> body = Backend.result(0);
        body.put("notices", notices);
        return ok(body);
    }

    private static Map<String, Object> notice(String identifier) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("identifier", identifier);
        return notice;
    }
}
