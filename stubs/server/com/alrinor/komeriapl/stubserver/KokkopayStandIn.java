// Stand-in for the Kokkopay API, which can't be reached from here. Customers, devices
// (device_unique_no), auth keys, SMS codes, Alrinor cards, old Aqua cards, payment method, balance
// and history are kept in memory, seeded from stubs/data/kokkopay.json and kokkopay_jobinfo.json.
package com.alrinor.komeriapl.stubserver;

import static com.alrinor.komeriapl.stubserver.StandInServer.str;

import com.alrinor.komeriapl.stubserver.StandInServer.Reply;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Result codes are those AppUtility.showKokkopayErrorDialog maps for each API. "000" is a 200 reply
 * with the data the app reads; an error is a non-2xx reply (400, 401 for "001", 500 for "999")
 * with {status, result_cd, result_msg}, which every Kokkopay repository turns into a KokkopayError.
 * The one exception is barcode "303": a 200 reply that still carries the barcode, which
 * KokkopayFragment shows before the error dialog.
 */
final class KokkopayStandIn {

    private static final String[] PROFILE_KEYS = {"last_name", "first_name", "last_name_kana",
            "first_name_kana", "birthday", "sex", "zip_cd", "address1", "address2", "address3",
            "address1_kana", "address2_kana", "address3_kana", "job_category_cd",
            "business_category_cd", "management_kbn", "nosakumotu_cd", "nogyo_kibo_cd", "rakuno_kibo_cd"};
    private static final String[] REQUIRED_PROFILE_KEYS = {"last_name", "first_name", "last_name_kana",
            "first_name_kana", "birthday", "sex", "zip_cd", "address1", "address2", "address1_kana",
            "job_category_cd"};
    private static final long SMS_VALID_MILLIS = 10 * 60 * 1000;
    private static final int SMS_MAX_SENDS = 5;
    private static final int SMS_MAX_TRIES = 5;
    private static final long BARCODE_VALID_MILLIS = 5 * 60 * 1000;
    private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;
    private static final DateTimeFormatter EXPIRE_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    private static final class Customer {
        String customerNo;
        String authKey;
        String device;
        String tel;
        String paymentKbn = "01";
        /** The registered Alrinor card (an entry of mAlrinorCards), or null. */
        JsonObject card;
        JsonObject profile = new JsonObject();
        long balance;
        /** Rows with ymd (yyyyMMdd), time, amount, balance, store_name, payment_kbn, torihiki_kbn. */
        List<JsonObject> history = new ArrayList<>();
        boolean left;
    }

    private static final class AquaCard {
        String customerNo;
        long balance;
        List<JsonObject> history = new ArrayList<>();
        boolean migrated;
    }

    /** What one app install (device_unique_no) is in the middle of. */
    private static final class Device {
        String smsTel;
        String smsCode;
        long smsSentAt;
        int smsTries;
        boolean smsVerified;
        /** Old Aqua card number accepted by transfer/check, for register regist_kbn 4. */
        String aquaCard;
        String transferNo;
        Customer transferCustomer;
    }

    /** A provisional registration (register shori_mode 1), by temp_customer_no. */
    private static final class Pending {
        String device;
        String registKbn;
        JsonObject body;
    }

    private record CardCheck(JsonObject card, Reply error) {
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final JsonObject mJobinfo;
    private final List<JsonObject> mAlrinorCards = new ArrayList<>();
    private final Map<String, AquaCard> mAquaCards = new LinkedHashMap<>();
    private final List<Customer> mCustomers = new ArrayList<>();
    private final Map<String, Device> mDevices = new HashMap<>();
    private final Map<String, Pending> mPending = new HashMap<>();
    /** Every SMS sent: {phone number, code, time in millis}. */
    private final List<String[]> mSmsSent = new ArrayList<>();
    private final int mMinAge;
    private LocalTime mOpen;
    private LocalTime mClose;
    private int mNextTempNo = 700001;
    private long mNextCustomerNo = 5200000001L;
    private long mNextShoriNo = 1;

    KokkopayStandIn() {
        mJobinfo = StandInServer.readData("kokkopay_jobinfo.json");
        mJobinfo.remove("comment");
        JsonObject data = StandInServer.readData("kokkopay.json");
        mMinAge = data.get("min_age").getAsInt();
        JsonObject hours = data.getAsJsonObject("reception_hours");
        setReceptionHours(time(str(hours, "open")), time(str(hours, "close")));
        for (JsonElement card : data.getAsJsonArray("alrinor_cards")) {
            mAlrinorCards.add(card.getAsJsonObject());
        }
        for (JsonElement element : data.getAsJsonArray("old_aqua_cards")) {
            JsonObject seed = element.getAsJsonObject();
            AquaCard card = new AquaCard();
            card.customerNo = str(seed, "customer_no");
            card.balance = seed.get("balance").getAsLong();
            card.history = historyRows(seed);
            mAquaCards.put(card.customerNo, card);
        }
        for (JsonElement element : data.getAsJsonArray("customers")) {
            JsonObject seed = element.getAsJsonObject();
            Customer c = new Customer();
            c.customerNo = str(seed, "customer_no");
            c.device = str(seed, "device_unique_no");
            c.authKey = str(seed, "auth_key");
            c.tel = str(seed, "tel_no");
            c.paymentKbn = str(seed, "payment_kbn");
            c.card = findCard(str(seed, "k_customer_no"), str(seed, "card_no_degit4"), null);
            c.profile = seed.getAsJsonObject("profile");
            c.balance = seed.get("balance").getAsLong();
            c.history = historyRows(seed);
            mCustomers.add(c);
        }
    }

    void setReceptionHours(LocalTime open, LocalTime close) {
        mOpen = open;
        mClose = close;
    }

    String lastSmsCode(String tel) {
        for (int i = mSmsSent.size() - 1; i >= 0; i--) {
            if (mSmsSent.get(i)[0].equals(tel)) {
                return mSmsSent.get(i)[1];
            }
        }
        return null;
    }

    // Endpoints

    /** GET kokkopay/jobinfo?device_unique_no= : the job-code tables. 100 without a device. */
    Reply jobinfo(String device) {
        if (blank(device)) {
            return error("100", "device_unique_no is missing");
        }
        return ok(mJobinfo);
    }

    /**
     * POST kokkopay/sms/send {device_unique_no, tel_no, regist_flg}: a new 4-digit code for the
     * device, "sent" by printing it. 100 missing field; 500 not a mobile number (0[789]0 + 8
     * digits); 302 the number belongs to another Kokkopay customer (the customer this device is
     * transferring may reuse theirs); 301 more than 5 sends to the number within 10 minutes.
     */
    Reply smsSend(JsonObject b) {
        String deviceNo = str(b, "device_unique_no");
        String tel = str(b, "tel_no");
        String flag = str(b, "regist_flg");
        if (blank(deviceNo) || blank(tel) || !("0".equals(flag) || "1".equals(flag))) {
            return error("100", "device_unique_no, tel_no or regist_flg is missing");
        }
        if (!tel.matches("0[789]0\\d{8}")) {
            return error("500", "SMS could not be sent to " + tel);
        }
        Device d = device(deviceNo);
        Customer owner = activeCustomerWithTel(tel);
        if (owner != null && owner != d.transferCustomer) {
            return error("302", "this phone number is registered to another customer");
        }
        long now = System.currentTimeMillis();
        long recent = mSmsSent.stream()
                .filter(s -> s[0].equals(tel) && now - Long.parseLong(s[2]) < SMS_VALID_MILLIS).count();
        if (recent >= SMS_MAX_SENDS) {
            return error("301", "too many SMS sent to this number; try again later");
        }
        String code = String.format("%04d", mRandom.nextInt(10000));
        d.smsTel = tel;
        d.smsCode = code;
        d.smsSentAt = now;
        d.smsTries = 0;
        d.smsVerified = false;
        mSmsSent.add(new String[]{tel, code, String.valueOf(now)});
        System.out.println("[stand-in SMS] to " + tel + ": Kokkopay authentication code " + code);
        return ok(null);
    }

    /**
     * POST kokkopay/sms/auth {device_unique_no, auth_cd}: 100 missing field; 201 no code sent to
     * this device; 301 code older than 10 minutes or the 5th wrong try; 302 wrong code.
     */
    Reply smsAuth(JsonObject b) {
        String deviceNo = str(b, "device_unique_no");
        String code = str(b, "auth_cd");
        if (blank(deviceNo) || blank(code)) {
            return error("100", "device_unique_no or auth_cd is missing");
        }
        Device d = device(deviceNo);
        if (d.smsCode == null) {
            return error("201", "no authentication code was sent to this device");
        }
        if (System.currentTimeMillis() - d.smsSentAt > SMS_VALID_MILLIS) {
            d.smsCode = null;
            return error("301", "the authentication code has expired");
        }
        if (!d.smsCode.equals(code)) {
            if (++d.smsTries >= SMS_MAX_TRIES) {
                d.smsCode = null;
                return error("301", "too many wrong authentication codes");
            }
            return error("302", "the authentication code is wrong");
        }
        d.smsCode = null;
        d.smsVerified = true;
        return ok(null);
    }

    /**
     * POST kokkopay/register. shori_mode 1 (provisional) answers temp_customer_no; shori_mode 2
     * (final, after SMS auth) creates the customer and answers customer_no and auth_key.
     * regist_kbn 1 no card (profile), 2 Alrinor card (k_customer_no, card_no_degit4, birthday),
     * 3 Aqua card (customer_no_old), 4 old Aqua card checked by transfer/check (final only).
     * Codes: 100 bad shori_mode/regist_kbn/device; 302 outside reception hours; 201 missing field
     * or unknown temp_customer_no; 202 bad format or job code; 301 under the minimum age;
     * 303 card that doesn't match, is canceled or is another customer's, or unknown old Aqua card;
     * 401 phone number not verified by SMS; 304 phone number already registered.
     */
    Reply register(JsonObject b) {
        String deviceNo = str(b, "device_unique_no");
        String shori = str(b, "shori_mode");
        String kbn = str(b, "regist_kbn");
        if (blank(deviceNo) || !("1".equals(shori) || "2".equals(shori))
                || kbn == null || !kbn.matches("[1-4]")) {
            return error("100", "device_unique_no, shori_mode or regist_kbn is missing or unknown");
        }
        if (!receptionOpen()) {
            return error("302", "outside reception hours");
        }
        String tempNo = str(b, "temp_customer_no");
        if (shori.equals("1")) {
            Reply problem = registrationProblem(kbn, b, null);
            if (problem != null) {
                return problem;
            }
            Pending reused = tempNo == null ? null : mPending.get(tempNo);
            if (reused == null || !reused.device.equals(deviceNo)) {
                tempNo = String.valueOf(mNextTempNo++);
            }
            Pending p = new Pending();
            p.device = deviceNo;
            p.registKbn = kbn;
            p.body = b.deepCopy();
            mPending.put(tempNo, p);
            return ok(registerData(null, tempNo, null));
        }

        Device d = device(deviceNo);
        if (!d.smsVerified) {
            return error("401", "the phone number has not been verified by SMS");
        }
        if (activeCustomerWithTel(d.smsTel) != null) {
            return error("304", "this phone number is already registered");
        }
        Customer c = new Customer();
        if (kbn.equals("4")) {
            AquaCard aqua = d.aquaCard == null ? null : mAquaCards.get(d.aquaCard);
            if (aqua == null) {
                return error("201", "no old Aqua card was checked on this device");
            }
            if (aqua.migrated) {
                return error("303", "this old Aqua card has already moved to Kokkopay");
            }
            takeOver(c, aqua);
        } else {
            Pending p = tempNo == null ? null : mPending.get(tempNo);
            if (p == null || !p.device.equals(deviceNo) || !p.registKbn.equals(kbn)) {
                return error("201", "unknown temp_customer_no " + tempNo);
            }
            JsonObject merged = p.body.deepCopy();
            for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    merged.add(e.getKey(), e.getValue());
                }
            }
            Reply problem = registrationProblem(kbn, merged, c);
            if (problem != null) {
                return problem;
            }
            for (String key : PROFILE_KEYS) {
                c.profile.add(key, merged.get(key));
            }
            if (kbn.equals("3")) {
                takeOver(c, mAquaCards.get(str(merged, "customer_no_old")));
            } else {
                c.customerNo = String.valueOf(mNextCustomerNo++);
            }
            c.paymentKbn = "02".equals(str(merged, "payment_kbn")) && c.card != null ? "02" : "01";
            mPending.remove(tempNo);
        }
        c.device = deviceNo;
        c.tel = d.smsTel;
        c.authKey = newAuthKey();
        mCustomers.add(c);
        mDevices.remove(deviceNo);
        return ok(registerData(c.customerNo, tempNo, c.authKey));
    }

    /**
     * POST kokkopay/transfer (a registered customer moves to this device). shori_mode 1 finds the
     * customer by name_kana (last + first kana), birthday and tel_no_old and answers
     * temp_transfer_no; shori_mode 2 (after SMS auth of tel_no_new when tel_no_change_umu is 1,
     * else of tel_no_old) moves the customer, takes tel_no_new, and answers customer_no and a new
     * auth_key. Codes: 100 missing field; 301 outside reception hours; 201 no such customer;
     * 202 unknown temp_transfer_no or tel_no_new taken; 401 phone number not verified by SMS.
     */
    Reply transfer(JsonObject b) {
        String deviceNo = str(b, "device_unique_no");
        String shori = str(b, "shori_mode");
        if (blank(deviceNo) || !("1".equals(shori) || "2".equals(shori))) {
            return error("100", "device_unique_no or shori_mode is missing or unknown");
        }
        if (!receptionOpen()) {
            return error("301", "outside reception hours");
        }
        Device d = device(deviceNo);
        if (shori.equals("1")) {
            String kana = str(b, "name_kana");
            String birthday = str(b, "birthday");
            String tel = str(b, "tel_no_old");
            if (blank(kana) || blank(birthday) || blank(tel)) {
                return error("100", "name_kana, birthday or tel_no_old is missing");
            }
            Customer found = null;
            for (Customer c : mCustomers) {
                String fullKana = nullToEmpty(str(c.profile, "last_name_kana")) + nullToEmpty(str(c.profile, "first_name_kana"));
                if (!c.left && tel.equals(c.tel) && birthday.equals(str(c.profile, "birthday"))
                        && withoutSpaces(kana).equals(withoutSpaces(fullKana))) {
                    found = c;
                }
            }
            if (found == null) {
                return error("201", "no Kokkopay customer matches this name, birthday and phone number");
            }
            d.transferCustomer = found;
            d.transferNo = String.format("%08d", mRandom.nextInt(100000000));
            return ok(transferData(null, d.transferNo, null));
        }

        String transferNo = str(b, "temp_transfer_no");
        Customer c = d.transferCustomer;
        if (transferNo == null || !transferNo.equals(d.transferNo) || c == null || c.left) {
            return error("202", "unknown temp_transfer_no " + transferNo);
        }
        String newTel = "1".equals(str(b, "tel_no_change_umu")) ? str(b, "tel_no_new") : null;
        String verifyTel = newTel != null ? newTel : c.tel;
        if (!d.smsVerified || !verifyTel.equals(d.smsTel)) {
            return error("401", "the phone number has not been verified by SMS");
        }
        Customer owner = newTel == null ? null : activeCustomerWithTel(newTel);
        if (owner != null && owner != c) {
            return error("202", "the new phone number is registered to another customer");
        }
        c.device = deviceNo;
        if (newTel != null) {
            c.tel = newTel;
        }
        c.authKey = newAuthKey();
        mDevices.remove(deviceNo);
        return ok(transferData(c.customerNo, transferNo, c.authKey));
    }

    /**
     * POST kokkopay/transfer/check {device_unique_no, customer_no, transfer_code}: transfer_code
     * is an old Aqua card number; it is kept for the device's register regist_kbn 4. Codes: 100
     * missing field; 201 unknown card; 301 card already moved to Kokkopay.
     */
    Reply transferCheck(JsonObject b) {
        String deviceNo = str(b, "device_unique_no");
        String code = str(b, "transfer_code");
        if (blank(deviceNo) || blank(code)) {
            return error("100", "device_unique_no or transfer_code is missing");
        }
        AquaCard aqua = mAquaCards.get(code);
        if (aqua == null) {
            return error("201", "unknown old Aqua card " + code);
        }
        if (aqua.migrated) {
            return error("301", "this old Aqua card has already moved to Kokkopay");
        }
        device(deviceNo).aquaCard = code;
        return ok(null);
    }

    /**
     * POST kokkopay/customer/update. shori_mode 0 reference; 2 update with update_kbn 1 (profile)
     * or 2 (payment_kbn 01 Aqua balance, 02 Alrinor card). Answers the customer's data.
     * Codes: 001 unknown auth key (or device/customer number not matching); 100 unknown
     * shori_mode/update_kbn; 201 missing field; 202 bad format, job code or payment_kbn;
     * 301 under the minimum age; 302 payment_kbn 02 without a registered card.
     */
    Reply customerUpdate(JsonObject b) {
        Customer c = authorized(b);
        if (c == null) {
            return error("001", "unknown auth key");
        }
        String shori = str(b, "shori_mode");
        String kbn = str(b, "update_kbn");
        if ("2".equals(shori) && "1".equals(kbn)) {
            Reply problem = profileProblem(b);
            if (problem != null) {
                return problem;
            }
            for (String key : PROFILE_KEYS) {
                c.profile.add(key, b.get(key));
            }
        } else if ("2".equals(shori) && "2".equals(kbn)) {
            String payment = str(b, "payment_kbn");
            if (!"01".equals(payment) && !"02".equals(payment)) {
                return error("202", "payment_kbn must be 01 or 02");
            }
            if (payment.equals("02") && c.card == null) {
                return error("302", "no Alrinor card is registered");
            }
            c.paymentKbn = payment;
        } else if (!"0".equals(shori)) {
            return error("100", "unknown shori_mode " + shori + " / update_kbn " + kbn);
        }
        return ok(customerData(c));
    }

    /**
     * POST kokkopay/customer/history: rows dated torihiki_from_ymd..torihiki_to_ymd (yyyyMMdd) of
     * payment_kbn (when sent), newest first, row_count rows from start_row_no (1-based). Every
     * transaction kind is listed (the app always sends torihiki_kbn 11 and labels each kind).
     * Codes: 001 unknown auth key; 201 bad dates or paging; 202 no rows.
     */
    Reply history(JsonObject b) {
        Customer c = authorized(b);
        if (c == null) {
            return error("001", "unknown auth key");
        }
        String from = str(b, "torihiki_from_ymd");
        String to = str(b, "torihiki_to_ymd");
        int start;
        int count;
        try {
            LocalDate.parse(from, YMD);
            LocalDate.parse(to, YMD);
            start = Integer.parseInt(str(b, "start_row_no"));
            count = Integer.parseInt(str(b, "row_count"));
        } catch (RuntimeException e) {
            return error("201", "torihiki_from_ymd, torihiki_to_ymd, start_row_no or row_count is wrong");
        }
        String payment = str(b, "payment_kbn");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : c.history) {
            String ymd = str(row, "ymd");
            if (ymd.compareTo(from) >= 0 && ymd.compareTo(to) <= 0
                    && (blank(payment) || payment.equals(str(row, "payment_kbn")))) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((JsonObject r) -> str(r, "ymd") + str(r, "time")).reversed());
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = Math.max(start, 1) - 1; i < rows.size() && page.size() < count; i++) {
            JsonObject row = rows.get(i);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("torihiki_ymd", LocalDate.parse(str(row, "ymd"), YMD).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
            out.put("torihiki_time", str(row, "time"));
            out.put("torihiki_kingaku", str(row, "amount"));
            out.put("balance", str(row, "balance"));
            out.put("store_name", str(row, "store_name"));
            out.put("payment_kbn", str(row, "payment_kbn"));
            out.put("torihiki_kbn", str(row, "torihiki_kbn"));
            page.add(out);
        }
        if (page.isEmpty()) {
            return error("202", "no history");
        }
        return ok(Map.of("torihiki_list", page));
    }

    /**
     * POST kokkopay/customer/leave: shori_mode 1 checks, 2 leaves (the auth key, device, phone
     * number and card are released). Codes: 001 unknown auth key; 301 already left; 100 unknown
     * shori_mode.
     */
    Reply leave(JsonObject b) {
        Customer any = customerWithAuthKey(str(b, "auth_key"));
        if (any != null && any.left) {
            return error("301", "this customer has already left Kokkopay");
        }
        Customer c = authorized(b);
        if (c == null) {
            return error("001", "unknown auth key");
        }
        String shori = str(b, "shori_mode");
        if ("2".equals(shori)) {
            c.left = true;
            c.device = null;
            c.card = null;
        } else if (!"1".equals(shori)) {
            return error("100", "unknown shori_mode " + shori);
        }
        return ok(null);
    }

    /**
     * POST kokkopay/customer/card: shori_mode 0 reference, 1 register, 2 change, 9 delete; answers
     * customer_no, k_customer_no and card_no_degit4 (null when no card) and payment_kbn. Register
     * and change need k_customer_no, card_no_degit4 and birthday of a seeded card. Deleting the
     * card used for payment switches payment_kbn to 01. Codes: 001 unknown auth key; 100 unknown
     * shori_mode; 202 missing or malformed field, register with a card already registered, change
     * without one; 301 card that doesn't match, is canceled or is another customer's, delete
     * without a card or of another card.
     */
    Reply card(JsonObject b) {
        Customer c = authorized(b);
        if (c == null) {
            return error("001", "unknown auth key");
        }
        String shori = String.valueOf(str(b, "shori_mode"));
        switch (shori) {
            case "0":
                break;
            case "1":
            case "2":
                if (shori.equals("1") != (c.card == null)) {
                    return error("202", shori.equals("1") ? "a card is already registered" : "no card is registered");
                }
                CardCheck check = checkCard(b, c, "202", "202", "301");
                if (check.error != null) {
                    return check.error;
                }
                c.card = check.card;
                break;
            case "9":
                String kNo = str(b, "k_customer_no");
                if (c.card == null || (!blank(kNo) && !kNo.equals(str(c.card, "k_customer_no")))) {
                    return error("301", "this card is not registered");
                }
                c.card = null;
                c.paymentKbn = "01";
                break;
            default:
                return error("100", "unknown shori_mode " + shori);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("customer_no", c.customerNo);
        data.put("k_customer_no", c.card == null ? null : str(c.card, "k_customer_no"));
        data.put("card_no_degit4", c.card == null ? null : str(c.card, "card_no_degit4"));
        data.put("payment_kbn", c.paymentKbn);
        return ok(data);
    }

    /**
     * POST kokkopay/customer/barcode: request_kbn 1 payment barcode, 2 old Aqua card barcode. Each
     * call makes a new barcode (one-time code) valid 5 minutes. With payment_kbn 02 the barcode is
     * the Alrinor card's (barcode_customer_no = k_customer_no); else the customer's own (starting
     * with 5: the app shows an Aqua card with its balance). Codes: 001 unknown auth key; 202
     * unknown request_kbn; card state canceled 301, suspended 302, cash_only 304, no card 304;
     * credit_ng 303 (a 200 reply with the barcode).
     */
    Reply barcode(JsonObject b) {
        Customer c = authorized(b);
        if (c == null) {
            return error("001", "unknown auth key");
        }
        String kbn = str(b, "request_kbn");
        if (!"1".equals(kbn) && !"2".equals(kbn)) {
            return error("202", "unknown request_kbn " + kbn);
        }
        boolean byCard = kbn.equals("1") && "02".equals(c.paymentKbn);
        String state = !byCard ? "active" : c.card == null ? "cash_only" : str(c.card, "state");
        switch (state) {
            case "canceled":
                return error("301", "the Alrinor card has been canceled");
            case "suspended":
                return error("302", "the Alrinor card can't be used now");
            case "cash_only":
                return error("304", "the registered card can't be used now");
            default:
                break;
        }
        String customerNo = byCard ? str(c.card, "k_customer_no") : c.customerNo;
        Map<String, Object> barcode = new LinkedHashMap<>();
        barcode.put("company_cd", "91");
        barcode.put("device_kbn", "1");
        barcode.put("customer_no", customerNo);
        barcode.put("card_no_degit4", byCard ? str(c.card, "card_no_degit4") : "0000");
        barcode.put("onetime_cd", String.format("%06d", mRandom.nextInt(1000000)));
        StringBuilder digits = new StringBuilder();
        barcode.values().forEach(digits::append);
        barcode.put("check_degit", checkDigit(digits.toString()));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("barcode", barcode);
        data.put("barcode_expire_time", LocalDateTime.now().plus(Duration.ofMillis(BARCODE_VALID_MILLIS)).format(EXPIRE_TIME));
        data.put("barcode_customer_no", customerNo);
        data.put("shori_no", String.valueOf(mNextShoriNo++));
        data.put("balance", String.valueOf(c.balance));
        if ("credit_ng".equals(state)) {
            return reply(200, "303", "the credit card can't be used now", data);
        }
        return ok(data);
    }

    /** POST kokkopay/customer/balance: customer_no and balance. 001 unknown auth key. */
    Reply balance(JsonObject b) {
        Customer c = authorized(b);
        if (c == null) {
            return error("001", "unknown auth key");
        }
        return ok(Map.of("customer_no", c.customerNo, "balance", String.valueOf(c.balance)));
    }

    // Replies

    static Reply error(String code, String message) {
        int status = code.equals("001") ? 401 : code.equals("999") ? 500 : 400;
        return reply(status, code, message, null);
    }

    private static Reply ok(Object data) {
        return reply(200, "000", "OK", data);
    }

    private static Reply reply(int status, String code, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", String.valueOf(status));
        body.put("result_cd", code);
        body.put("result_msg", message);
        if (data != null) {
            body.put("data", data);
        }
        return new Reply(status, body);
    }

    private static Map<String, Object> registerData(String customerNo, String tempNo, String authKey) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("customer_no", customerNo);
        data.put("temp_customer_no", tempNo == null ? 0 : Integer.parseInt(tempNo));
        data.put("auth_key", authKey);
        return data;
    }

    private static Map<String, Object> transferData(String customerNo, String transferNo, String authKey) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("customer_no", customerNo);
        data.put("temp_transfer_no", transferNo);
        data.put("auth_key", authKey);
        return data;
    }

    private Map<String, Object> customerData(Customer c) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("customer_no", c.customerNo);
        for (String key : PROFILE_KEYS) {
            data.put(key, str(c.profile, key));
        }
        data.put("tel_no", c.tel);
        data.put("payment_kbn", c.paymentKbn);
        data.put("k_customer_no", c.card == null ? null : str(c.card, "k_customer_no"));
        data.put("card_no_degit4", c.card == null ? null : str(c.card, "card_no_degit4"));
        data.put("job_info_ver", str(mJobinfo, "job_info_ver"));
        return data;
    }

    // Checks

    /** What register needs for regist_kbn 1-3 (self: the customer being created, or null). */
    private Reply registrationProblem(String kbn, JsonObject b, Customer self) {
        switch (kbn) {
            case "1":
                return profileProblem(b);
            case "2":
                CardCheck check = checkCard(b, self, "201", "202", "303");
                if (check.error == null && self != null) {
                    self.card = check.card;
                }
                return check.error != null ? check.error : ageProblem(str(b, "birthday"));
            default:
                AquaCard aqua = mAquaCards.get(String.valueOf(str(b, "customer_no_old")));
                if (aqua == null || aqua.migrated) {
                    return error("303", "unknown old Aqua card " + str(b, "customer_no_old"));
                }
                return null;
        }
    }

    /** Profile fields for register regist_kbn 1 and customer update: 201, 202 or 301, else null. */
    private Reply profileProblem(JsonObject b) {
        for (String key : REQUIRED_PROFILE_KEYS) {
            if (blank(str(b, key))) {
                return error("201", key + " is missing");
            }
        }
        if (!validDate(str(b, "birthday")) || !str(b, "zip_cd").matches("\\d{7}")) {
            return error("202", "birthday or zip_cd is malformed");
        }
        String job = str(b, "job_category_cd");
        String business = str(b, "business_category_cd");
        String produce = str(b, "nosakumotu_cd");
        boolean jobsOk = mJobinfo.getAsJsonObject("job_category_cd").has(job)
                && jobLevelOk("business_category_cd", job, business)
                && jobLevelOk("management_kbn", business, str(b, "management_kbn"))
                && jobLevelOk("nosakumotu_cd", business, produce)
                && (mJobinfo.getAsJsonObject("nogyo_kibo_cd").has(String.valueOf(produce))
                        ? jobLevelOk("nogyo_kibo_cd", produce, str(b, "nogyo_kibo_cd"))
                        : jobLevelOk("rakuno_kibo_cd", produce, str(b, "rakuno_kibo_cd")));
        if (!jobsOk) {
            return error("202", "a job code is not in the job tables");
        }
        return ageProblem(str(b, "birthday"));
    }

    /** When the table has a level under parent, value must be one of its codes. */
    private boolean jobLevelOk(String table, String parent, String value) {
        JsonObject level = parent == null ? null : mJobinfo.getAsJsonObject(table).getAsJsonObject(parent);
        return level == null || (value != null && level.has(value));
    }

    private Reply ageProblem(String birthday) {
        if (Period.between(LocalDate.parse(birthday, YMD), LocalDate.now()).getYears() < mMinAge) {
            return error("301", "Kokkopay needs an age of at least " + mMinAge);
        }
        return null;
    }

    /**
     * k_customer_no (10 digits), card_no_degit4 (4 digits) and birthday must match a seeded
     * Alrinor card that isn't canceled nor registered by another active customer.
     */
    private CardCheck checkCard(JsonObject b, Customer self, String missing, String malformed, String noMatch) {
        String kNo = str(b, "k_customer_no");
        String digits = str(b, "card_no_degit4");
        String birthday = str(b, "birthday");
        if (blank(kNo) || blank(digits) || blank(birthday)) {
            return new CardCheck(null, error(missing, "k_customer_no, card_no_degit4 or birthday is missing"));
        }
        if (!kNo.matches("\\d{10}") || !digits.matches("\\d{4}") || !validDate(birthday)) {
            return new CardCheck(null, error(malformed, "k_customer_no, card_no_degit4 or birthday is malformed"));
        }
        JsonObject card = findCard(kNo, digits, birthday);
        boolean taken = mCustomers.stream().anyMatch(other -> other != self && !other.left && other.card == card);
        if (card == null || "canceled".equals(str(card, "state")) || taken) {
            return new CardCheck(null, error(noMatch, "this Alrinor card can't be used"));
        }
        return new CardCheck(card, null);
    }

    private boolean receptionOpen() {
        LocalTime now = LocalTime.now();
        return !now.isBefore(mOpen) && (mClose.equals(LocalTime.MAX) || now.isBefore(mClose));
    }

    // Lookups

    /** The active customer of auth_key whose device (and customer_no, when sent) match, or null. */
    private Customer authorized(JsonObject b) {
        Customer c = customerWithAuthKey(str(b, "auth_key"));
        if (c == null || c.left || !Objects.equals(c.device, str(b, "device_unique_no"))) {
            return null;
        }
        String customerNo = str(b, "customer_no");
        return blank(customerNo) || customerNo.equals(c.customerNo) ? c : null;
    }

    private Customer customerWithAuthKey(String authKey) {
        for (Customer c : mCustomers) {
            if (!blank(authKey) && authKey.equals(c.authKey)) {
                return c;
            }
        }
        return null;
    }

    private Customer activeCustomerWithTel(String tel) {
        for (Customer c : mCustomers) {
            if (!c.left && Objects.equals(tel, c.tel)) {
                return c;
            }
        }
        return null;
    }

    private JsonObject findCard(String kNo, String digits, String birthday) {
        for (JsonObject card : mAlrinorCards) {
            if (Objects.equals(kNo, str(card, "k_customer_no")) && Objects.equals(digits, str(card, "card_no_degit4"))
                    && (birthday == null || birthday.equals(str(card, "birthday")))) {
                return card;
            }
        }
        return null;
    }

    private Device device(String deviceNo) {
        return mDevices.computeIfAbsent(deviceNo, k -> new Device());
    }

    /** The new customer keeps the old Aqua card's number, balance and history. */
    private static void takeOver(Customer c, AquaCard aqua) {
        c.customerNo = aqua.customerNo;
        c.balance = aqua.balance;
        c.history = new ArrayList<>(aqua.history);
        aqua.migrated = true;
    }

    // Helpers

    private String newAuthKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            key.append(Character.forDigit(mRandom.nextInt(16), 16));
        }
        return key.toString();
    }

    /** Mod-10 check digit with weights 3 and 1 from the right, as in JAN codes. */
    private static String checkDigit(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int weight = (digits.length() - i) % 2 == 1 ? 3 : 1;
            sum += (digits.charAt(i) - '0') * weight;
        }
        return String.valueOf((10 - sum % 10) % 10);
    }

    /** Seed rows: days_ago becomes ymd (yyyyMMdd), counted back from today. */
    private static List<JsonObject> historyRows(JsonObject seed) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("history")) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            row.addProperty("ymd", LocalDate.now().minusDays(row.remove("days_ago").getAsLong()).format(YMD));
            rows.add(row);
        }
        return rows;
    }

    private static LocalTime time(String text) {
        return text.equals("24:00") ? LocalTime.MAX : LocalTime.parse(text);
    }

    private static boolean validDate(String ymd) {
        try {
            LocalDate.parse(ymd, YMD);
            return ymd.length() == 8;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String withoutSpaces(String s) {
        return s.replace(" ", "").replace("\u3000", "");
    }
}
