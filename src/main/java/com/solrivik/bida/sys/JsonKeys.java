/*
 * Collects the string keys used to read and write JSON fields exchanged with the server, plus a
 * few integer codes, an extra name and local setting keys. All members are public static final
 * constants, so callers use them without an instance. Several keys share one string value, such as
 * "id" for KEY_UID, KEY_PRODUCT_ID and KEY_AGENT_AID. Likewise "riskCode" and "riskClass" serve
 * both product and agent fields. Which meaning applies depends only on the object being parsed.
 */
package com.solrivik.bida.sys;

public class JsonKeys {

    /**
     * Key of the status field in a response, kept apart from the payload keys that follow.
     */
    public static final String KEY_RESULT_STATUS = "result";

    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    /**
     * The string is matched character for character against JSON field names, so the constant name
     * and its value are not interchangeable.
     */
    public static final String KEY_VERIFY_CODE = "vaildcode";                 // 验证码
    public static final String KEY_USER_UUID = "UUID";                          // User guid


    /**
     * Distinct from KEY_UID below: "userId" and "id" are separate JSON fields, so reading one
     * never finds the other.
     */
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_ALL_CITIES = "allCity";                    // All cities of the system
    public static final String KEY_REG_STATUS = "registerStatus";              // Register Status
    public static final String KEY_NICKNAME = "nickname";

    public static final String KEY_GENDER = "gender";                         // gender : male or female
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_CITY_ID = "city";                          // City id
    public static final String KEY_CITY_NAME = "cityName";                    // City name
    public static final String KEY_EDUCATION = "education";
    public static final String KEY_REG_MODE = "regWay";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_MOBILE = "mobile";                           // valid mobile
    public static final String KEY_IS_AGENT = "isAgent";                           // Report the user is agent

    public static final String KEY_UID = "id";                                // User Id for Server
    public static final String KEY_USER_SIG = "sig";                          // User signature

    public static final String KEY_QQ = "qq";                                   // User qq
    public static final String KEY_WEIXIN = "wexin";                            // User Weixin

    /**
     * Paging keys: KEY_ARRAY_TITLE names the array field of a list, while KEY_PAGE_INDEX and
     * KEY_NEXT_PAGE name the page counters.
     */
    public static final String KEY_PAGE_INDEX = "pageIndex";                    // page index
    public static final String KEY_ARRAY_TITLE = "list";
    public static final String KEY_NEXT_PAGE = "nextPage";                      // next page

    public static final String KEY_ADS_IMAGE_URL = "imgUrl";                    // Ads imag url
    public static final String KEY_ADS_TITLE = "title";                         // Ads title
    public static final String KEY_ADS_LINK_URL = "linkUrl";                    // Ads Page url

    // Product category types
    public static final int PRO_CATEGORY_AGE = 0;                               // Search products by Age
    /**
     * The three category codes 0, 1 and 2 are plain ints with no enum check, so a value such as 3
     * equals none of them.
     */
    public static final int PRO_CATEGORY_TYPE = 1;                              // Search products by product type
    public static final int PRO_CATEGORY_DISCOUNT = 2;                          // Search discounting price products
    public static final String EXTRA_PRO_CATEGORY = "category";

    // Product detail options
    public static final String KEY_PRODUCT_ID = "id";
    /**
     * KEY_PRODUCT_ID reads "id" while this reads "prodId", so a product object can carry both
     * identifiers as separate fields.
     */
    public static final String KEY_PRODUCT_PID = "prodId";
    public static final String KEY_PRODUCT_SUBTYPE_ID = "riskCode";             // Product sub-type id int
    public static final String KEY_PRODUCT_IMAGE_URL = "detailImg";             // 产品图片Url
    public static final String KEY_PRODUCT_THUMBNAIL = "listImg";             // 产品缩略图
    public static final String KEY_PRODUCT_PUBLISHED_ZONE = "prodArea";         // 发行地区
    public static final String KEY_PRODUCT_NAME = "prodName";                   // 产品名称
    /**
     * Age bounds come as a high/low pair; a range such as 18 to 60 needs both fields, the max from
     * applyAgeHigh and the min from applyAgeLow.
     */
    public static final String KEY_PRODUCT_AGE_RANGE_MAX = "applyAgeHigh";      // 最大适用年龄
    public static final String KEY_PRODUCT_AGE_RANGE_MIN = "applyAgeLow";       // 最小适用年龄
    public static final String KEY_PRODUCT_FAMILY_RANGE = "applyFamily";        // 家庭范围
    public static final String KEY_PRODUCT_MONEY_RANGE = "coverageRange";       // 保额范围, 保险产品
    /**
     * Same high/low pairing as the age keys, applied to dividend rates.
     */
    public static final String KEY_PRODUCT_BONUS_RATE_MAX = "dividendRateHigh";     // 最大分红比例，理财产品
    public static final String KEY_PRODUCT_BONUS_RATE_MIN = "dividendRateLow";     // 最小分红比例，理财产品
    public static final String KEY_PRODUCT_CURRENCY_TYPE = "applyCurrency";     // 产品币种, 保险产品
    public static final String KEY_PRODUCT_CATEGORY = "riskClass";              // 产品类型(风险等级), 理财产品
    public static final String KEY_PRODUCT_PAYMENT_YEARS = "paymentYear";       // 产品的缴费年期
    public static final String KEY_PRODUCT_DISCOUNT = "discountInfo";           //产品折扣
    public static final String KEY_PRODUCT_FEATURE = "prodCharacter";           // 产品特点
    public static final String KEY_PRODUCT_SECURITY = "securityDesc";
    public static final String KEY_PRODUCT_OVERVIEW = "insurIntro";             // 产品概述
    public static final String KEY_PRODUCT_WORKFLOW_URL = "signProcess";        // 投保流程URL
    public static final String KEY_PRODUCT_COMPARISON = "prodComparison";       // 产品对比
    public static final String KEY_PRODUCT_FAQ_URL = "commonFaq";               // 常见问题
    public static final String KEY_PRODUCT_LABELS = "prodLabel";            // 产品标签
    public static final String KEY_PRODUCT_COMPANY_NAME = "companyName";
    public static final String KEY_PRODUCT_IS_COLLECTED = "isFavorite";         // Collection product status

    // Insurance product details status
    public static final String KEY_PRODUCT_FREE_PROPOSAL_URL = "freeProposal"; // 免费建议书下载
    public static final String KEY_PRODUCT_INSURANCE_DEMO_URL = "insurDemo";    // 保险产品利益演示URL
    public static final String KEY_PRODUCT_DATA_DOWNLOAD_URL = "";              // 产品资料下载地址



    //Sys setting keys
    public static final String SYS_LATEST_RECV_ID = "sys_latest_recv_id";
    public static final String SYS_LATEST_READ_ID = "sys_latest_read_id";

    //Agent infos
    public static final String KEY_AGENT_CERTIFICATE = "certificate";
    public static final String KEY_AGENT_SERVICE_SCOPE = "riskCodeName";
    /**
     * Same strings as KEY_PRODUCT_SUBTYPE_ID and KEY_PRODUCT_CATEGORY, reused here for an agent's
     * service fields.
     */
    public static final String KEY_AGENT_SERVICE_SUB_TYPE = "riskCode";
    public static final String KEY_AGENT_SERVICE_CLASS = "riskClass";
    /**
     * Working-life bounds form a high/low pair, separate from KEY_AGENT_WORKING_LIFE, which names
     * the single toWorkDate field.
     */
    public static final String KEY_AGENT_WORKING_LIFE_MAX = "seniorityHigh";
    public static final String KEY_AGENT_WORKING_LIFE_MIN = "seniorityLow";
    public static final String KEY_AGENT_WORKING_LIFE = "toWorkDate";
    public static final String KEY_AGENT_APPRAISE_STATE = "starStatus";
    public static final String KEY_AGENT_BLOCKING_STATE = "blockingStatus";
    public static final String KEY_AGENT_SCORES = "scores";
    public static final String KEY_AGENT_AGENT_ID = "agentId";
    public static final String KEY_AGENT_INSTITUTION = "institution";
    /**
     * Third constant with the value "id", after KEY_UID and KEY_PRODUCT_ID; KEY_AGENT_AGENT_ID and
     * KEY_AGENT_USER_ID name different fields.
     */
    public static final String KEY_AGENT_AID = "id";
    public static final String KEY_AGENT_BRIEF = "brief";
    public static final String KEY_AGENT_COMPANY_VALID = "companyStatus";        //代理人公司认证
    public static final String KEY_AGENT_TCOINS = "tCoins";
    public static final String KEY_AGENT_VALID_STATUS = "validStatus";
    public static final String KEY_AGENT_USER_ID = "userId";
    public static final String KEY_AGENT_NICKNAME = "nickname";
    public static final String KEY_AGENT_AVATAR = "avatar";
    public static final String KEY_AGENT_STAR = "star";
    public static final String KEY_AGENT_EMAIL = "email";
    public static final String KEY_AGENT_REAL_NAME = "realname";
    public static final String KEY_AGENT_CITY = "city";
    public static final String KEY_AGENT_GENDER = "gender";
    public static final String KEY_AGENT_IS_FOLLOWED = "isAttention";          // For user request agent's info for
    // checking if followed
    public static final String KEY_AGENT_ZONE = "cityId";                     // Agent city id

    /**
     * Differs from KEY_AVATAR: this names the "avatarFile" field, not "avatar".
     */
    public static final String KEY_USER_AVATAR_URL = "avatarFile";          //用户头像
    public static final String KEY_CHAT_TYPE = "chatType";                  //聊天类型
}
