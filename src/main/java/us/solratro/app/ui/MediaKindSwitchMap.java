/*
 * Holds a lookup table that turns a MediaType ordinal into a small int, so switch code can branch
 * on IMAGE or VIDEO with plain integer cases.
 */
package us.solratro.app.ui;

import us.solratro.app.ui.GalleryFragment.Factory.MediaType;

/** Maps each media kind to its switch case index. */
public final class MediaKindSwitchMap {
    /**
     * Sized to the enum's value count, so every ordinal is a valid index; any kind not set below
     * keeps the default 0.
     */
    public static final int[] $SwitchMap$us$solratro$app$ui$GalleryFragment$Factory$MediaType = new int[MediaType.values().length];

    static {
        // IMAGE's ordinal slot gets 1 and VIDEO's gets 2, so a lookup by VIDEO.ordinal() yields 2.
        $SwitchMap$us$solratro$app$ui$GalleryFragment$Factory$MediaType[MediaType.IMAGE.ordinal()] = 1;
        $SwitchMap$us$solratro$app$ui$GalleryFragment$Factory$MediaType[MediaType.VIDEO.ordinal()] = 2;
    }
}
