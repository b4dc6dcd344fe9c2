/*
 * Stores searched numbers as SearchHis rows in the dbUtilshis database and reads them back in
 * ascending id order.
 */
package com.jalnotia.callerid.db;

import com.jalnotia.callerid.bean.SearchHis;
import com.jalnotia.callerid.main.EZCallApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * The search history, oldest first; a number searched again moves to the end.
 */
public class HistoryRepository {

    private static final HistoryRepository instance = new HistoryRepository();

    public static HistoryRepository getInstance() {
        return instance;
    }

    public List<SearchHis> getAllHistory() throws DbException {
        return EZCallApplication.dbUtilshis.findAll(Selector.from(SearchHis.class).orderBy("id", false));
    }

    public void addHistory(String number) throws DbException {
        // Deleting any earlier row for this number before saving keeps one row per number,
        // carrying the time of its latest search.
        EZCallApplication.dbUtilshis.delete(SearchHis.class, WhereBuilder.b("number", "=", number));
        SearchHis his = new SearchHis();
        his.setNumber(number);
        his.setTime(System.currentTimeMillis());
        EZCallApplication.dbUtilshis.save(his);
    }

    public void deleteAllHistory() throws DbException {
        // An empty WhereBuilder matches every row, so the whole history is cleared.
        EZCallApplication.dbUtilshis.delete(SearchHis.class, WhereBuilder.b());
    }
}
