/*
 * Computes square grid cells for a list of font cards inside a container, centring a content
 * rectangle and placing each card's rectangle in one of four fill orders. BoxLayoutConfig holds
 * both the inputs (cards per row, container size, padding, fractional insets, spacing, order) and
 * the outputs (contentRect and the boxes list). layoutBoxes fills a uniform grid, while
 * layoutBoxesWithSizes accepts a per-row card count and can stretch cells so each row spans the
 * full grid width. Both rebuild contentRect and boxes from the current fields, so those fields
 * must be set before the call; applyBoxData instead loads a layout already stored in a
 * BrushConfig.
 */
package app.brush;

import com.dalvevel.cloudbrushcore.components.move_panel.WMRect;
import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9EdgeInsetsF;
import com.seldalia.cloudbrush3.dict.bean.FontColBean;

import app.font.FontItemConfig;
import evlabex.BrushConfig;
import transform2.ChangeBackgroundTransformation;
import transform2.TintTransformation;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class BoxLayoutUtils {
    public static final String TAG = "e";
    /**
     * Fill orders: row-first goes left to right then down, row-reversed right to left then down,
     * column-first top to bottom then to the next column on the right, column-reversed top to
     * bottom with columns taken from the right.
     */
    public static final int ORDER_ROW_FIRST = 0;
    public static final int ORDER_ROW_REVERSED = 1;
    public static final int ORDER_COLUMN_FIRST = 2;
    public static final int ORDER_COLUMN_REVERSED = 3;


    public static TintTransformation createLayout(@Nullable ChangeBackgroundTransformation changeBgEntity) {
        // A null transformation yields a TintTransformation with color -1; the second argument is
        // always 0 here.
        int bgColor = changeBgEntity != null ? changeBgEntity.bgColor : -1;
        return new TintTransformation(bgColor, 0);
    }

    /**
     * Mutable holder: the layout methods read the public fields and overwrite contentRect, boxes,
     * boxCount and, in the elastic case, columnsPerRow.
     */
    public static class BoxLayoutConfig {
        public int columnsPerRow;
        public int boxCount;
        public int containerWidth;
        public int containerHeight;
        /**
         * After a layout this is the centred rectangle, in container coordinates, that covers the
         * grid plus its inset margins; a null card list resets it to an empty WMRect.
         */
        public WMRect contentRect;
        /**
         * One of the ORDER_* values; an unknown value is placed as row-first by layoutBoxes but as
         * column-reversed by layoutBoxesWithSizes, since their default branches differ.
         */
        public int arrangement;
        public int padding;
        /**
         * Insets are fractions of the total grid size, not pixels; left+right and top+bottom must
         * each stay below 1 because the layout divides by one minus their sum.
         */
        public D9EdgeInsetsF insets;
        /**
         * Measured in box widths and added on both sides of the grid, so it forms an outer margin;
         * cells themselves are placed edge to edge.
         */
        public float spacing;
        /**
         * The same list instance is cleared and refilled by every layout, so a reference from
         * getBoxes sees later results.
         */
        public final List<FontItemConfig> boxes;
        public BoxLayoutConfig() {
            columnsPerRow = 1;
            boxCount = 4;
            containerWidth = 100;
            containerHeight = 100;
            arrangement = 0;
            padding = 0;
            insets = D9EdgeInsetsF.Empty();
            spacing = 0f;
            boxes = new ArrayList<>();
        }
        /**
         * 布局所有格子
         * @param fontList 要排列的字卡数据，可以为 null
         * @param invisible 为 true 时返回局部坐标，不叠加矩阵框的位置
         */
        public void layoutBoxes(List<FontColBean> fontList, boolean invisible) {
            // A null list clears the layout instead of failing.
            if (fontList == null) {
                boxCount = 0;
                boxes.clear();
                contentRect = new WMRect();
                return;
            }
            int col = columnsPerRow;
            // Assigns boxCount and rounds rows up, e.g. 10 cards at 4 per row give 3 rows;
            // columnsPerRow must be at least 1 or the modulo below divides by zero.
            int row = (int) Math.ceil((float) (boxCount = fontList.size()) / col);
            int temp;
            // Column orders swap the counts so columnsPerRow becomes cells per column, e.g. 10
            // cards at 4 give 3 columns of 4.
            if (arrangement != ORDER_ROW_FIRST && arrangement != ORDER_ROW_REVERSED) {
                temp = col;
                col = row;
                row = temp;
            }
            // 边缘占位比例
            float paddingRatioH = insets.left + insets.right;
            float paddingRatioV = insets.top + insets.bottom;
            // 点阵区域尺寸
            int contentWidth = containerWidth - padding * 2;
            int contentHeight = containerHeight - padding * 2;
            // 对应单位格子尺寸
            float usedW = col + spacing * 2;
            float usedH = row + spacing * 2;
            // Largest square cell that fits in both directions. Example: container 400x300,
            // padding 10, no insets or spacing, 4x3 grid: 380/4 = 95 and 280/3 = 93.3, so the
            // minimum rounds to 93.
            int boxWidth = (int) (Math.min(
                    (int) (contentWidth * (1 - paddingRatioH)
                            + 0.5f) / usedW,
                    (int) (contentHeight * (1 - paddingRatioV)
                            + 0.5f) / usedH) + 0.5f);
            // 点阵容器尺寸，包括边缘
            int totalWidth = (int) (boxWidth * usedW / (1 - paddingRatioH) + 0.5f);
            int totalHeight = (int) (boxWidth * usedH / (1 - paddingRatioV) + 0.5f);
            // 矩阵坐标
            contentRect = new WMRect(
                    (int) ((containerWidth - totalWidth) / 2f + 0.5f),
                    (int) ((containerHeight - totalHeight) / 2f + 0.5f),
                    totalWidth,
                    totalHeight);
            // 矩阵偏移位置
            int offsetX = (int) (spacing * boxWidth
                    + totalWidth * insets.left + 0.5f);
            int offsetY = (int) (spacing * boxWidth
                    + totalHeight * insets.top + 0.5f);

            // 计算所有字卡位置
            boxes.clear();
            for (int i = 0; i < boxCount; i++) {
                int x , y;
                switch (arrangement) {
                    case ORDER_ROW_REVERSED:
                        // Mirrors the column index, e.g. 4 per row and i = 5 gives x = 2 cells, y
                        // = 1 cell.
                        x = (col - 1 - i % col) * boxWidth;
                        y = i / col * boxWidth;
                        break;
                    case ORDER_COLUMN_FIRST:
                        // Here row holds cells per column after the swap, e.g. row = 4 and i = 5
                        // gives x = 1 cell, y = 1 cell.
                        x = i / row * boxWidth;
                        y = (i % row) * boxWidth;
                        break;
                    case ORDER_COLUMN_REVERSED:
                        x = (col - 1 - i / row) * boxWidth;
                        y = (i % row) * boxWidth;
                        break;
                    case ORDER_ROW_FIRST:
                    default:
                        x = i % col * boxWidth;
                        y = i / col * boxWidth;
                }
                FontItemConfig child = new FontItemConfig();
                child.fontCol = fontList.get(i);
                WMRect bounds = new WMRect(x, y, boxWidth, boxWidth);
                // 整体位移4边空出来的 padding 和间隔
                bounds.move(offsetX, offsetY);
                // With invisible set, rectangles stay relative to contentRect; otherwise they are
                // moved into container coordinates.
                if (!invisible) {
                    // 全局坐标
                    bounds.move(contentRect.x, contentRect.y);
                }
                child.rect = bounds;
                boxes.add(child);
            }
        }

        /**
         * A null config is ignored. setConfigToDataHub runs first, then contentRect and the boxes
         * are replaced by the stored values; the stored FontItemConfig objects are added by
         * reference, not copied.
         */
        public void applyBoxData(BrushConfig boxData) {
            if (boxData == null) {
                return;
            }
            boxData.layout.setConfigToDataHub(this);
            setContentRect(boxData.bgBoxArea);
            List<FontItemConfig> configs = boxData.boxConfigs;
            boxCount = configs.size();
            boxes.clear();
            boxes.addAll(configs);
        }

    /**
     * elasticSizes[r] is the number of cards in row r. It is used only if every entry is positive
     * and the entries sum to at least the card count; otherwise rows of columnsPerRow are used.
     * dynamicDimension stretches each row's cells to the full grid width.
     */
    public void layoutBoxesWithSizes(List<FontColBean> fontList, @Nullable int[] elasticSizes, boolean dynamicDimension, boolean invisible) {
        if (fontList == null) {
            boxCount = 0;
            boxes.clear();
            contentRect = new WMRect();
            return;
        }
        boxCount = fontList.size();
        boolean elasticLayout = true;
        if (elasticSizes != null) {
            int total = 0;
            for (int s : elasticSizes) {
                if (s <= 0) {
                    elasticLayout = false;
                    break;
                }
                total += s;
            }
            // Too few slots for the cards rejects the sizes; extra capacity is allowed because
            // placement stops once every card is placed.
            if (total < boxCount) {
                elasticLayout = false;
            }
        } else {
            elasticLayout = false;
        }

        int col;
        int row;
        if (!elasticLayout) {
            col = columnsPerRow;
            row = (int) Math.ceil((float) boxCount / col);
            // Builds uniform row counts, where the last card of each row decides its entry, e.g.
            // 10 cards at 4 per row give [4, 4, 2]; zero cards give an empty array.
            elasticSizes = new int[row];
            for (int i = 0; i < boxCount; i++) {
                int r = i / col;
                elasticSizes[r] = (i % col) + 1;
            }
        } else {
            // columnsPerRow is overwritten with the widest row and keeps that value after the
            // call, e.g. [3, 5, 2] sets it to 5.
            columnsPerRow = 1;
            row = elasticSizes.length;
            for (int size : elasticSizes) {
                if (size > columnsPerRow) {
                    columnsPerRow = size;
                }
            }
        }

        int columnsForLayout;
        int rowsForLayout;
        // For column orders each entry of elasticSizes describes a column, so the grid dimensions
        // swap.
        if (arrangement == ORDER_ROW_FIRST || arrangement == ORDER_ROW_REVERSED) {
            columnsForLayout = columnsPerRow;
            rowsForLayout = row;
        } else {
            columnsForLayout = row;
            rowsForLayout = columnsPerRow;
        }

        float paddingRatioH = insets.left + insets.right;
        float paddingRatioV = insets.top + insets.bottom;
        int contentWidth = containerWidth - padding * 2;
        int contentHeight = containerHeight - padding * 2;
        float usedW = columnsForLayout + spacing * 2;
        float usedH = rowsForLayout + spacing * 2;
        int boxWidth = (int) (Math.min(
                (int) (contentWidth * (1 - paddingRatioH) + 0.5f) / usedW,
                (int) (contentHeight * (1 - paddingRatioV) + 0.5f) / usedH) + 0.5f);
        int totalWidth = (int) (boxWidth * usedW / (1 - paddingRatioH) + 0.5f);
        int totalHeight = (int) (boxWidth * usedH / (1 - paddingRatioV) + 0.5f);

        contentRect = new WMRect(
                (int) ((containerWidth - totalWidth) / 2f + 0.5f),
                (int) ((containerHeight - totalHeight) / 2f + 0.5f),
                totalWidth,
                totalHeight);

        // Full grid width and height in pixels; with dynamicDimension they are divided among the
        // cards of each row.
        float dynamicBoxWidth = columnsForLayout * boxWidth;
        float dynamicBoxHeight = rowsForLayout * boxWidth;
        int offsetX = (int) (spacing * boxWidth + totalWidth * insets.left + 0.5f);
        int offsetY = (int) (spacing * boxWidth + totalHeight * insets.top + 0.5f);

        boxes.clear();
        // With no cards, contentRect is still computed but no boxes are produced.
        if (boxCount == 0) {
            return;
        }

        int dynamicBoxWidthFinal = boxWidth;
        int dynamicBoxHeightFinal = boxWidth;
        int drawn = 0;

        // drawn indexes fontList across all rows and ends both loops once every card is placed.
        for (int r = 0; r < row && drawn <= boxCount - 1; r++) {
            int boxesInRow = elasticSizes[r];
            if (dynamicDimension) {
                if (arrangement == ORDER_ROW_FIRST || arrangement == ORDER_ROW_REVERSED) {
                    // Row orders stretch widths: a grid 5 cells of 60 px wide is 300 px, so a row
                    // of 3 cards gets cells 100 px wide and 60 px high, no longer square.
                    dynamicBoxWidthFinal = (int) (dynamicBoxWidth / boxesInRow + 0.5f);
                } else {
                    dynamicBoxHeightFinal = (int) (dynamicBoxHeight / boxesInRow + 0.5f);
                }
            }

            for (int c = 0; c < boxesInRow && drawn <= boxCount - 1; c++, drawn++) {
                int x;
                int y;
                switch (arrangement) {
                    case ORDER_ROW_REVERSED:
                        // With stretching, the row is mirrored within its own count; without it,
                        // within the widest row, so short rows align to the right edge of the
                        // grid.
                        x = ((dynamicDimension ? boxesInRow : columnsPerRow) - 1 - c) * dynamicBoxWidthFinal;
                        y = r * dynamicBoxHeightFinal;
                        break;
                    case ORDER_COLUMN_FIRST:
                        x = r * dynamicBoxWidthFinal;
                        y = c * dynamicBoxHeightFinal;
                        break;
                    case ORDER_ROW_FIRST:
                        x = c * dynamicBoxWidthFinal;
                        y = r * dynamicBoxHeightFinal;
                        break;
                    case ORDER_COLUMN_REVERSED:
                    default:
                        // Columns are taken from the right: entry r = 0 sits at x = (row - 1) cell
                        // widths.
                        x = (row - 1 - r) * dynamicBoxWidthFinal;
                        y = c * dynamicBoxHeightFinal;
                        break;
                }

                FontItemConfig child = new FontItemConfig();
                child.fontCol = fontList.get(drawn);
                WMRect bounds = new WMRect(x, y, dynamicBoxWidthFinal, dynamicBoxHeightFinal);
                bounds.move(offsetX, offsetY);
                if (!invisible) {
                    bounds.move(contentRect.x, contentRect.y);
                }
                child.rect = bounds;
                boxes.add(child);
            }
        }
    }

        /**
         * Returns the live list, not a copy.
         */
        public List<FontItemConfig> getBoxes() {
            return boxes;
        }
        public WMRect getContentRect() {
            return contentRect;
        }

        public void setContentRect(WMRect contentRect) {
            this.contentRect = contentRect;
        }

        /**
         * Takes effect on the next layout call; existing rectangles are not recomputed.
         */
        public void setContainerSize(int width, int height) {
            this.containerWidth = width;
            this.containerHeight = height;
        }
    }
}
