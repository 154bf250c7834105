/*
 * Checks that ExamMockServantActivity lists mock papers in two cases: opened for a category with
 * the objective-question extras, and opened as the 申论模拟 module from the home screen. Each test
 * logs in first, then waits until the paper list has rows, since they arrive asynchronously.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jalnotia.bean.ExamPaper;
import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.ExamTesting;
import cn.jalnotia.testing.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class ExamMockServantActivityTest {

    @Before
    public void setUp() throws Exception {
        // The nanoTime suffix keeps any two tests from logging in under the same name.
        ExamTesting.login("mock-" + System.nanoTime());
    }

    @Test
    public void mockScreenListsTheMockPapersUnderItsHeader() throws Exception {
        Intent intent = new Intent().putExtra("category2", 26201).putExtra("isExpounding", false);
        ExamMockServantActivity mock = Robolectric.buildActivity(ExamMockServantActivity.class, intent).setup().get();
        AppTestSupport.waitUntil(() -> ExamTesting.papers(mock) != null && ExamTesting.rows(ExamTesting.papers(mock)).getCount() > 0);
        ListView list = ExamTesting.papers(mock);
        // The list carries two header views above its rows, so ExamTesting.rows is used to read
        // the paper items without the header offset.
        assertEquals(2, list.getHeaderViewsCount());
        assertEquals(2, ExamTesting.rows(list).getCount());
        assertEquals(9101, (int) ((ExamSpecial) ExamTesting.rows(list).getItem(0)).getPaperID());
        assertEquals(9102, (int) ((ExamSpecial) ExamTesting.rows(list).getItem(1)).getPaperID());
    }

    @Test
    public void essayMockModuleListsTheMockEssayPapers() throws Exception {
        ExamMockServantActivity mock = Robolectric.buildActivity(ExamMockServantActivity.class,
                MainScreen.module("申论模拟")).setup().get();
        AppTestSupport.waitUntil(() -> ExamTesting.papers(mock) != null && ExamTesting.rows(ExamTesting.papers(mock)).getCount() > 0);
        ListView list = ExamTesting.papers(mock);
        assertEquals(2, ExamTesting.rows(list).getCount());
        // In essay mode the rows are ExamPaper objects read through getId, not ExamSpecial objects
        // read through getPaperID as in the category test.
        assertEquals(9311, (int) ((ExamPaper) ExamTesting.rows(list).getItem(0)).getId());
        assertEquals(9312, (int) ((ExamPaper) ExamTesting.rows(list).getItem(1)).getId());
    }
}
