package com.velrivik.base.net.entity;

import java.util.List;

/**
 * A page of a scale user's measurements (HttpManage.queryHistoryMeasureList): the total count and the rows.
 */
public class ScaleHistoryListEntity {
    private int total;
    private List<MeasureDataBean> rows;

    public int getTotal() {
        return total;
    }

    public List<MeasureDataBean> getRows() {
        return rows;
    }

    /**
     * A measurement in the list, or (isTitle) the title row of its date; the list's delete mode marks rows selectable and selected.
     */
    public static class MeasureDataBean {
        private String measureDataId;
        private String date;
        private String time;
        private String weight;
        private String bodyFat;
        private boolean title;
        private boolean select;
        private boolean canSelect;

        public String getMeasureDataId() {
            return measureDataId;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getTime() {
            return time;
        }

        public String getWeight() {
            return weight;
        }

        public String getBodyFat() {
            return bodyFat;
        }

        public boolean isTitle() {
            return title;
        }

        public void setTitle(boolean title) {
            this.title = title;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public boolean isCanSelect() {
            return canSelect;
        }

        public void setCanSelect(boolean canSelect) {
            this.canSelect = canSelect;
        }
    }
}
