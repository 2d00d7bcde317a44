package us.solratro.app.ui;

/** Maps each media kind to its switch case index. */
public final class MediaKindSwitchMap {
    /**
     * Kinds not set below keep 0, which no case uses, so they fall to default.
     */
    public static final int[] $SwitchMap$us$saver$app$ui$MediaList$Entry$MediaKind = new int[MediaList.Entry.MediaKind.values().length];

    static {
        $SwitchMap$us$saver$app$ui$MediaList$Entry$MediaKind[MediaList.Entry.MediaKind.IMAGE.ordinal()] = 1;
        $SwitchMap$us$saver$app$ui$MediaList$Entry$MediaKind[MediaList.Entry.MediaKind.VIDEO.ordinal()] = 2;
    }
}
