package com.solrivik.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Product endpoints of the server stand-in, over data.json's "products".
 * Products (80): filtered by every filter given (riskClass, discountProd, and the age group
 * applyAgeLow..applyAgeHigh, which a product's own age range must overlap; no applyAgeHigh means no
 * upper bound), 10 a page. Product info (81, param id) with isFavorite for the session's user.
 * Follow (82) and unfollow (83), param prodId: 1 ok, 0 no such product, 2 not logged in.
 * Followed products (103): the user's follows, newest first, 10 a page; 2 when not logged in.
 * Each item's prodDetailHref is its detail page, /product/ID, made from the same data.
 */
final class ProductsApi {

    private static final int PAGE_SIZE = 10;
    /** Followed product ids by user id, in the order followed. */
    private static final Map<Integer, Set<Integer>> FOLLOWS = new ConcurrentHashMap<>();

    private ProductsApi() {
    }

    static void register() {
        Server.route("url.products", ProductsApi::products);
        Server.route("url.product_info", ProductsApi::productInfo);
        Server.route("url.follow_product", call -> follow(call, true));
        Server.route("url.unfollow_product", call -> follow(call, false));
        Server.route("url.followed_products", ProductsApi::followedProducts);
        Server.route("/product/", ProductsApi::detailPage);
    }

    private static Object products(Call call) throws Exception {
        JSONArray all = new JSONArray();
        JSONArray products = Server.list("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (matches(p, call)) all.put(item(p));
        }
        return Server.page(all, call, PAGE_SIZE);
    }

    private static boolean matches(JSONObject p, Call call) {
        int riskClass = call.intParam("riskClass", -1);
        String discount = call.param("discountProd");
        int ageLow = call.intParam("applyAgeLow", -1);
        int ageHigh = call.intParam("applyAgeHigh", -1);
        return (riskClass < 0 || p.optInt("riskClass") == riskClass)
                && (discount == null || discount.equals(p.optString("discountProd")))
                && (ageLow < 0 || p.optInt("applyAgeHigh") >= ageLow)
                && (ageHigh < 0 || p.optInt("applyAgeLow") <= ageHigh);
    }

    private static JSONObject item(JSONObject p) throws Exception {
        JSONObject item = new JSONObject(p.toString());
        return item.put("prodId", p.getInt("id")).put("prodDetailHref", Server.HOST + "/product/" + p.getInt("id"));
    }

    private static JSONObject product(int id) throws Exception {
        JSONArray products = Server.list("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getInt("id") == id) return products.getJSONObject(i);
        }
        return null;
    }

    private static Set<Integer> follows(User u) {
        return FOLLOWS.computeIfAbsent(u.id, id -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    private static Object productInfo(Call call) throws Exception {
        JSONObject p = product(call.intParam("id", -1));
        if (p == null) return Server.result(0);
        boolean followed = call.user() != null && follows(call.user()).contains(p.getInt("id"));
        return item(p).put("result", 1).put("isFavorite", followed ? 1 : 0);
    }

    private static Object follow(Call call, boolean follow) throws Exception {
        if (call.user() == null) return Server.result(2);
        JSONObject p = product(call.intParam("prodId", -1));
        if (p == null) return Server.result(0);
        Set<Integer> set = follows(call.user());
        if (follow) {
            set.add(p.getInt("id"));
        } else {
            set.remove(p.getInt("id"));
        }
        return Server.result(1);
    }

    private static Object followedProducts(Call call) throws Exception {
        if (call.user() == null) return Server.result(2);
        List<Integer> ids;
        Set<Integer> set = follows(call.user());
        synchronized (set) {
            ids = new ArrayList<>(set);
        }
        Collections.reverse(ids);
        JSONArray all = new JSONArray();
        for (int id : ids) all.put(item(product(id)));
        return Server.page(all, call, PAGE_SIZE);
    }

    private static Object detailPage(Call call) throws Exception {
        JSONObject p;
        try {
            p = product(Integer.parseInt(call.path().substring("/product/".length())));
        } catch (NumberFormatException e) {
            return null;
        }
        if (p == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p.getString("prodName")
                + "</title></head><body><h1>" + p.getString("prodName") + "</h1><p>" + p.optString("prodLabel")
                + "</p><p>" + p.optString("companyName") + " · " + p.optInt("applyAgeLow") + "-"
                + p.optInt("applyAgeHigh") + "周岁 · " + p.optString("paymentYear") + "</p></body></html>";
    }
}
