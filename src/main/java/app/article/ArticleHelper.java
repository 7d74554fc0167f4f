package app.article;

import java.util.List;

import app.bean.Article;
import event.EventMessage;

import com.seldalia.cloudbrush3.gtie.GoodTiePageV2Activity;
import com.seldalia.cloudbrush3.gtie.GoodTieWordActivity;
import com.seldalia.cloudbrush3.tiezi.TieziActivity;

/**
 * Opens articles and keeps list rows in step with the collect events (210 collected, 211 not).
 */
public class ArticleHelper {

    public static void openDetail(Article article) {
        TieziActivity.launch(article.getId());
    }

    /**
     * On event 210/211 sets has_collect of the row with the event's id and returns its index; else -1.
     */
    public static int findIndex(EventMessage event, List<Article> list) {
        int code = event.getCode();
        if (code != 210 && code != 211 || list == null) {
            return -1;
        }
        int id = event.getTargetId();
        for (int i = 0; i < list.size(); i++) {
            Article article = list.get(i);
            if (article != null && article.getId() == id) {
                article.setHas_collect(code == 210);
                return i;
            }
        }
        return -1;
    }

    public static int indexOfEvent(EventMessage event, List<Article> list) {
        return findIndex(event, list);
    }

    /**
     * Opens a good tie where the user left it: the characters view, else the pages view, else the article.
     */
    public static void recordRead(Article article) {
        if (article.getIs_fine()) {
            GoodTieWordActivity.startWithPage(article.getId(), Math.max(1, article.getWord_read_page()));
        } else if (article.getIs_pic()) {
            GoodTiePageV2Activity.startWithId(article.getId());
        } else {
            openDetail(article);
        }
    }
}
