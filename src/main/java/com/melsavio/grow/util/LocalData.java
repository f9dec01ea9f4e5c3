/*
 * Keeps small pieces of app state in key-value preferences through SPUtils: the single gift tied
 * to a target, a Gson-serialized list of gift-delivery records built from targets, and generated
 * sample feed entries. The four gift keys are written and cleared as one group. The delivery list
 * is always read whole, changed in memory and written back whole.
 */
package com.melsavio.grow.util;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.melsavio.grow.App;
import com.melsavio.grow.data.bean.FriendCircleBean;
import com.melsavio.grow.data.bean.GiftBean;
import com.melsavio.grow.data.bean.GiftDeliveryBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalData {


    /**
     * A stored target id of 0 doubles as "no gift", so a target whose id is 0 can never be
     * reported as having one.
     */
    public static boolean haveGiftTarget(){
        return getGiftTarget() != 0;
    }

    public static int getGiftTarget() {
        return SPUtils.getInstance().getInt("key_gift_target",0);
    }

    /**
     * Overwrites any gift saved earlier, so only one target's gift is kept at a time;
     * realDeleteGiftInfo clears the same four keys together.
     */
    public static void saveGiftInfo(int targetId, GiftBean bean) {
        SPUtils.getInstance().put("key_gift_target",targetId);
        SPUtils.getInstance().put("key_gift_img",bean.img_url);
        SPUtils.getInstance().put("key_gift_url", bean.h5_id);
        SPUtils.getInstance().put("key_gift_id", bean.id);
    }

    /**
     * Clears the gift only when it belongs to the given target; for example, deleting target 7
     * while the gift is stored for target 3 leaves it in place.
     */
    public static void deleteGiftInfo(int targetId) {
        if(targetId == getGiftTarget()){
            realDeleteGiftInfo();
        }
    }

    public static void realDeleteGiftInfo(){
        SPUtils.getInstance().remove("key_gift_target");
        SPUtils.getInstance().remove("key_gift_img");
        SPUtils.getInstance().remove("key_gift_url");
        SPUtils.getInstance().remove("key_gift_id");
    }

    /**
     * Appends a delivery record for the target unless an equal one is already stored, judged by
     * the bean's equals through contains; nothing is written when the target cannot be found,
     * because creatGiftDeliveryBean then returns null.
     */
    public static void saveGetGiftInfo(int targetId){
        List<GiftDeliveryBean> giftList = getGiftList();
        if(giftList == null){
            GiftDeliveryBean bean = creatGiftDeliveryBean(targetId);
            if(bean != null){
                giftList = new ArrayList<>();
                giftList.add(bean);
                realSaveGetGiftInfo(giftList);
            }
        }else{
            GiftDeliveryBean bean = creatGiftDeliveryBean(targetId);
            if(bean != null && !giftList.contains(bean)){
                giftList.add(bean);
                realSaveGetGiftInfo(giftList);
            }
        }
    }

    /**
     * An empty list removes the key instead of storing "[]", so getGiftList then returns null
     * rather than an empty list.
     */
    private static void realSaveGetGiftInfo(List<GiftDeliveryBean> giftList){
        if(giftList == null || giftList.isEmpty()){
            SPUtils.getInstance().remove("gift_list");
            return;
        }
        String jsonStr = new Gson().toJson(giftList);
        SPUtils.getInstance().put("gift_list", jsonStr);
    }

    /**
     * Returns null when DataUtil has no target with this id; start and end times are formatted as
     * dates for the current locale, and the contact fields start empty.
     */
    public static GiftDeliveryBean creatGiftDeliveryBean(int targetId){
        GiftDeliveryBean bean = null;
        TargetBean target = DataUtil.getTarget(targetId);
        if(target != null){
            bean = new GiftDeliveryBean();
            bean.target_title = target.title;
            bean.targetId = target.id;
            bean.begin_date = DateUtils.formatDateTime(App.getContext(), target.startTime, DateUtils.FORMAT_SHOW_DATE);
            bean.end_date = DateUtils.formatDateTime(App.getContext(), target.endTime, DateUtils.FORMAT_SHOW_DATE);
            bean.mobile = "";
            bean.info = "";
        }
        return bean;
    }

    /**
     * Returns null when nothing is stored, so callers must check for null before iterating.
     */
    public static List<GiftDeliveryBean> getGiftList(){
        String targetStr = SPUtils.getInstance().getString("gift_list");
        List<GiftDeliveryBean> giftList = null;
        if(!TextUtils.isEmpty(targetStr)){
            giftList = new Gson().fromJson(targetStr, new TypeToken<List<GiftDeliveryBean>>(){}.getType());
        }
        return giftList;
    }

    /**
     * Removes every stored record equal to the given one, then writes the rest back, which deletes
     * the key if none remain.
     */
    public static void deleteGiftDeliveryInfo(GiftDeliveryBean bean){
        List<GiftDeliveryBean> giftList = getGiftList();
        if(giftList != null){
            for(Iterator<GiftDeliveryBean> iterator = giftList.iterator();iterator.hasNext();){
                GiftDeliveryBean next = iterator.next();
                if(next.equals(bean)){
                    iterator.remove();
                }
            }
            realSaveGetGiftInfo(giftList);
        }
    }

    public static final String[] CONTENT = new String[]{
            "土地是以它的肥沃和收获而被估价的；才能也是土地，不过它生产的不是粮食，而是真理。如果只能滋生睡想和幻想的话，即使再大的才能也只是砂地或盐池，那上面连小草也长不出来的。",
            "我需要三件东西：爱情友谊和图书。然而这三者之间何其相通！炽热的爱情可以充实图书的内容，图书又是人们最忠实的朋友。",
            "人生的磨难是很多的，所以我们不可对于每一件轻微的伤害都过于敏感。在生活磨难面前，精神上的坚强和无动于衷是我们抵抗罪恶和人生意外的最好武器",
            "爱情只有当它是自由自在时，才会叶茂花繁。认为爱情是某种义务的思想只能置爱情于死地。只消一句话：你应当爱某个人，就足以使你对这个人恨之入骨。",
            "温顺的青年人在图书馆里长大，他们相信他们的责任是应当接受西塞罗，洛克，培根发表的意见；他们忘了西塞罗，洛克与培根写这些书的时候，也不过是在图书馆里的青年人。",
            "较高级复杂的劳动，是这样一种劳动力的表现，这种劳动力比较普通的劳动力需要较高的教育费用，它的生产需要花费较多的劳动时间。因此，具有较高的价值。",
            "父亲子女兄弟姊妹等称谓，并不是简单的荣誉称号，而是一种负有完全确定的异常郑重的相互义务的称呼，这些义务的总和便构成这些民族的社会制度的实质部分。",
            "世界上没有才能的人是没有的。问题在于教育者要去发现每一位学生的禀赋、兴趣、爱好和特长，为他们的表现和发展提供充分的条件和正确引导。",
            "在人类历史的长河中，真理因为像黄金一样重，总是沉于河底而很难被人发现，相反地，那些牛粪一样轻的谬误倒漂浮在上面到处泛滥。",
            "要永远觉得祖国的土地是稳固地在你脚下，要与集体一起生活，要记住，是集体教育了你。那一天你若和集体脱离，那便是末路的开始。"};


    /**
     * Builds ten entries with random text and images, then appends an eleventh with type 0 and no
     * content or images.
     */
    public static List<FriendCircleBean> makeFriendCircleBeans() {
        List<FriendCircleBean> friendCircleBeans = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            FriendCircleBean friendCircleBean = new FriendCircleBean();
            friendCircleBean.setImageUrls(makeImages());
            // Math.random() is below 1, so the index runs from 0 to 9, matching the ten CONTENT
            // entries.
            friendCircleBean.setContent(CONTENT[(int) (Math.random() * 10)]);
            friendCircleBeans.add(friendCircleBean);
        }
        FriendCircleBean friendCircleBean = new FriendCircleBean();
        friendCircleBean.setType(0);
        friendCircleBeans.add(friendCircleBean);
        return friendCircleBeans;
    }

    private static List<String> makeImages() {
        List<String> imageBeans = new ArrayList<>();
        // The count starts at 0 to 8 and 8 is bumped to 9, so each entry gets 0 to 7 or 9 images,
        // never 8.
        int randomCount = (int) (Math.random() * 9);
        if (randomCount >= 3)
            if (randomCount == 8) {
                randomCount++;
            }
        for (int i = 0; i < randomCount; i++) {
            imageBeans.add("http://files.example/gtd/f3943efe-57ce-4d67-a80c-7fb2671e4251");
        }
        return imageBeans;
    }
}
