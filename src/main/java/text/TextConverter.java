/*
 * Converts strings one char at a time through a lookup map built once, when the class loads, from
 * two parallel strings in which a char and its replacement share an index. Chars not in the map
 * are copied as they are, so the output always has the input's length. The map is only read after
 * loading, so toTraditional can be called from several threads.
 */
package text;

import java.util.HashMap;
import java.util.Map;

/**
 * Simplified to traditional Chinese, character by character, from a small table of common
 * characters (the app's full conversion table is not in the project). Characters not in the
 * table are kept as they are.
 */
public final class TextConverter {

    /**
     * Paired by index with TRADITIONAL: the char at position i here maps to the char at position i
     * there, so inserting or deleting a char in one string without the other shifts every later
     * pair.
     */
    private static final String SIMPLIFIED =
            "书东丝为乐乔习乡买亚产亲亿仅从仑仓们会伟传伤伦体佣侠侣俭债倾偿儿党兰关兴养兽内冈册写军农冯冲决况冻净凉减凤击凭刘则刚创删别刹剂剑剧劝办务动励劳势勋区医华协单卖卢卫却厂厅历压厌县参双发变叙叶号叹吓吕吗启员呜咏响哑唤啸喷团园围图圆圣场坏块坚坛坝坞垄垒壮声壶处备复够头夸夹夺奋奖妆妇妈姗娱婴孙学宁宝实宠审宪宫对寻导寿将尔尘尝层属岁岂岗岛岭峡币师帐带帮幂广庄庆库应庙庞废开异弃张弥弯归当录彦彻径忆志忧怀态怜总恋恶恳恼悦惊惧惨惩愤愿戏战户扑执扩扫扬扰抚抛抢护报担拟拥择挂挡挤挥损换据掳揽搀摄摆摇摊撑擞敌数斋斗断无旧时旷昙显晋晒晓晕暂术机杀杂权条来杨极构枪柜标栋栏树样桥检楼横欢欧毁毕毙气汇汉汤沟没泪泽洁洒浅浇测济浑浓涂涛涝润涨渊渐渔温湾湿满滚滞滤滥灭灯灵灾灿炉点炼烂烛烟热焕爱爷牵犹狮独狱猎献环现珐琐电画畅疗疮疯痒瘫盏监盖盘着矫矿码砖础硕确碍礼祷祸离种积称稳穷窃窍窝竞笔笼筑筹签简粮紧纠红纤约级纪纯纲纳纵纷纸纹纺线练组细织终绍经结绕绘给络绝统继绩绪续维绵综绿缓编缘缩缴网罗罚罢羡翘耸职联聪肃肠肤肾肿胀胁脉脏脑脚脱舆舰艺节芦苍苏苹范茎荐荣药莱获莹营萝蓝蔼虏虑虽虾蚀蚁蛮补衬袜装见观规视览觉触誉计订认讨让训议讯记讲许论设访证评识诉词译试诗诚话诞询该详语误说请诸诺读课谁调谈谊谋谓谜谢谣谨谱谷贝负贡财责贤败货质贩贪贫购贯贴贵贷费贺资赏赐赖赛赞赠赢赵赶趋跃践踪车轨轩转轮软轰轻载较辅辆辈辉辑输辞边辽达迁过运还这进远违连迟适选逊递逻遗邓邮邻郑酱酿释里鉴针钟钢钥钱钻铁铜铭银铺链销锁锅锋错锦键长门闪闭问闯闲间闹闻阁阅队阳阴阵阶际陆陈险随隐难雏雾静韦韩页顶项顺须顾顿预领频颗题额颜风飞饥饭饮饰饱饲饼馆首驱驶驻驾骂验骑骗骚骤鱼鲁鲜鸟鸡鸣鸭鸿鹅鹤麦黄齐齿龙龟";
    private static final String TRADITIONAL =
            "書東絲為樂喬習鄉買亞產親億僅從崙倉們會偉傳傷倫體傭俠侶儉債傾償兒黨蘭關興養獸內岡冊寫軍農馮衝決況凍淨涼減鳳擊憑劉則剛創刪別剎劑劍劇勸辦務動勵勞勢勳區醫華協單賣盧衛卻廠廳歷壓厭縣參雙發變敘葉號嘆嚇呂嗎啟員嗚詠響啞喚嘯噴團園圍圖圓聖場壞塊堅壇壩塢壟壘壯聲壺處備復夠頭誇夾奪奮獎妝婦媽姍娛嬰孫學寧寶實寵審憲宮對尋導壽將爾塵嘗層屬歲豈崗島嶺峽幣師帳帶幫冪廣莊慶庫應廟龐廢開異棄張彌彎歸當錄彥徹徑憶誌憂懷態憐總戀惡懇惱悅驚懼慘懲憤願戲戰戶撲執擴掃揚擾撫拋搶護報擔擬擁擇掛擋擠揮損換據擄攬攙攝擺搖攤撐擻敵數齋鬥斷無舊時曠曇顯晉曬曉暈暫術機殺雜權條來楊極構槍櫃標棟欄樹樣橋檢樓橫歡歐毀畢斃氣匯漢湯溝沒淚澤潔灑淺澆測濟渾濃塗濤澇潤漲淵漸漁溫灣濕滿滾滯濾濫滅燈靈災燦爐點煉爛燭煙熱煥愛爺牽猶獅獨獄獵獻環現琺瑣電畫暢療瘡瘋癢癱盞監蓋盤著矯礦碼磚礎碩確礙禮禱禍離種積稱穩窮竊竅窩競筆籠築籌簽簡糧緊糾紅纖約級紀純綱納縱紛紙紋紡線練組細織終紹經結繞繪給絡絕統繼績緒續維綿綜綠緩編緣縮繳網羅罰罷羨翹聳職聯聰肅腸膚腎腫脹脅脈臟腦腳脫輿艦藝節蘆蒼蘇蘋範莖薦榮藥萊獲瑩營蘿藍藹虜慮雖蝦蝕蟻蠻補襯襪裝見觀規視覽覺觸譽計訂認討讓訓議訊記講許論設訪證評識訴詞譯試詩誠話誕詢該詳語誤說請諸諾讀課誰調談誼謀謂謎謝謠謹譜穀貝負貢財責賢敗貨質販貪貧購貫貼貴貸費賀資賞賜賴賽贊贈贏趙趕趨躍踐蹤車軌軒轉輪軟轟輕載較輔輛輩輝輯輸辭邊遼達遷過運還這進遠違連遲適選遜遞邏遺鄧郵鄰鄭醬釀釋裡鑒針鐘鋼鑰錢鑽鐵銅銘銀鋪鏈銷鎖鍋鋒錯錦鍵長門閃閉問闖閒間鬧聞閣閱隊陽陰陣階際陸陳險隨隱難雛霧靜韋韓頁頂項順須顧頓預領頻顆題額顏風飛飢飯飲飾飽飼餅館首驅駛駐駕罵驗騎騙騷驟魚魯鮮鳥雞鳴鴨鴻鵝鶴麥黃齊齒龍龜";

    private static final Map<Character, Character> TABLE = new HashMap<>();

    static {
        // Taking the shorter length keeps charAt in bounds if the two strings differ in length;
        // chars past that point in the longer string get no mapping. If a char appears twice in
        // SIMPLIFIED, the later put wins.
        int n = Math.min(SIMPLIFIED.length(), TRADITIONAL.length());
        for (int i = 0; i < n; i++) {
            TABLE.put(SIMPLIFIED.charAt(i), TRADITIONAL.charAt(i));
        }
    }

    private TextConverter() {
    }

    /**
     * Returns null for null and an empty string for an empty one.
     */
    public static String toTraditional(String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            // Works on UTF-16 chars, so each half of a surrogate pair is looked up on its own.
            char c = text.charAt(i);
            Character t = TABLE.get(c);
            // Example: if text holds only the char at index 0 of SIMPLIFIED plus chars absent from
            // the map, just that char is swapped for index 0 of TRADITIONAL and the rest are
            // copied.
            sb.append(t == null ? c : t);
        }
        return sb.toString();
    }
}
