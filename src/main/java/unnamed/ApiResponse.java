package unnamed;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * APIのレスポンス。
 * map holds the body's top-level fields as strings; the arrays asked for by key are lists of such
 * maps: one key gives getList(), several keys give getList(key). body keeps the raw JSON text.
 */
public class ApiResponse {

    /**
     * 中身のないレスポンス（本文が空、または result 以外の値がない）。
     */
    public static final ApiResponse EMPTY = new ApiResponse();

    private String body;
    private Map<String, String> map = Collections.emptyMap();
    private List<Map<String, String>> list = Collections.emptyList();
    private final Map<String, List<Map<String, String>>> lists = new HashMap<>();

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public List<Map<String, String>> getList() {
        return list;
    }

    public void setList(List<Map<String, String>> list) {
        this.list = list;
    }

    /**
     * 指定キーの配列。取得対象でないキーは空のリスト。
     */
    public List<Map<String, String>> getList(String key) {
        List<Map<String, String>> keyed = lists.get(key);
        return keyed == null ? Collections.<Map<String, String>>emptyList() : keyed;
    }

    public void putList(String key, List<Map<String, String>> list) {
        lists.put(key, list);
    }

    @NonNull
    @Override
    public String toString() {
        return "ApiResponse{map=" + map + ", list=" + list + ", lists=" + lists + "}";
    }
}
