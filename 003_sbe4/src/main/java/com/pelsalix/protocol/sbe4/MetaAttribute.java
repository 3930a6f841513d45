package com.pelsalix.protocol.sbe4;

/**
 * Meta attribute enum for selecting a particular meta attribute value.
 */
@SuppressWarnings("all")
public enum MetaAttribute
{
    /**
     * The epoch or start of time.
     */
    EPOCH,

    /**
     * Time unit applied to the epoch.
     */
    TIME_UNIT,

    /**
     * Semantic type of the encoding.
     */
    SEMANTIC_TYPE,

    /**
     * Field presence indication.
     */
    PRESENCE
}
