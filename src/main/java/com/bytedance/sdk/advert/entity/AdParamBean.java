/*
 * Plain data holder for the ad configuration: a status, a wake-up URL and a list of ad entries,
 * with getters and setters only. Every field is a boxed or reference type, so any value never set
 * stays null.
 */
package com.bytedance.sdk.advert.entity;

import java.util.List;

public class AdParamBean {

    private String status; // 状态
    private String wakeUpUrl;
    /**
     * May be null when never set. The getter hands out the stored list itself.
     */
    private List<AdOrderDTO> adOrder;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWakeUpUrl() {
        return wakeUpUrl;
    }

    public void setWakeUpUrl(String wakeUpUrl) {
        this.wakeUpUrl = wakeUpUrl;
    }

    public List<AdOrderDTO> getAdOrder() {
        return adOrder;
    }

    public void setAdOrder(List<AdOrderDTO> adOrder) {
        this.adOrder = adOrder;
    }

    /**
     * One ad entry. Sort, eject time bounds and probability are stored as given, with no check
     * that the minimum is below the maximum or that the probability falls in any range.
     */
    public static class AdOrderDTO {
        private Integer adType; // 广告类型
        private Integer sort; // 排序
        private Integer minEjectTime; // 最短的弹出时间
        private Integer maxEjectTime; // 最长弹出时间
        private Integer probability; // 概率值

        public Integer getAdType() {
            return adType;
        }

        public void setAdType(Integer adType) {
            this.adType = adType;
        }

        public Integer getSort() {
            return sort;
        }

        public void setSort(Integer sort) {
            this.sort = sort;
        }

        public Integer getMinEjectTime() {
            return minEjectTime;
        }

        public void setMinEjectTime(Integer minEjectTime) {
            this.minEjectTime = minEjectTime;
        }

        public Integer getMaxEjectTime() {
            return maxEjectTime;
        }

        public void setMaxEjectTime(Integer maxEjectTime) {
            this.maxEjectTime = maxEjectTime;
        }

        public Integer getProbability() {
            return probability;
        }

        public void setProbability(Integer probability) {
            this.probability = probability;
        }
    }
}
