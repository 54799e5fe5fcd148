package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Small builders for the stand-in's replies. */
public final class Json {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /** An ordered object from name/value pairs: obj("a", 1, "b", "x"). */
    public static Map<String, Object> obj(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    /**
     * One page of rows in the shape of the app's PageDataDao. pageNum counts from 1; a page past the
     * end is empty.
     */
    public static Map<String, Object> page(List<?> rows, int pageNum, int pageSize) {
        pageNum = Math.max(pageNum, 1);
        pageSize = pageSize > 0 ? pageSize : Math.max(rows.size(), 1);
        int total = rows.size();
        int pages = (total + pageSize - 1) / pageSize;
        int from = Math.min((pageNum - 1) * pageSize, total);
        int to = Math.min(from + pageSize, total);
        List<Object> list = new ArrayList<>(rows.subList(from, to));
        List<Integer> nums = new ArrayList<>();
        for (int i = 1; i <= pages; i++) {
            nums.add(i);
        }
        return obj("pageNum", pageNum, "pageSize", pageSize, "size", list.size(),
                "startRow", list.isEmpty() ? 0 : from + 1, "endRow", to, "total", total, "pages", pages,
                "list", list, "orderBy", "", "firstPage", pages > 0 ? 1 : 0,
                "prePage", pageNum > 1 ? pageNum - 1 : 0, "nextPage", pageNum < pages ? pageNum + 1 : 0,
                "lastPage", pages, "isFirstPage", pageNum == 1, "isLastPage", pageNum >= pages,
                "hasPreviousPage", pageNum > 1, "hasNextPage", pageNum < pages,
                "navigatePages", pages, "navigatepageNums", nums);
    }
}
