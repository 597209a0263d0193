package com.calraria.yndj.model;

/**
 * Favourite entry of the (unused) CollectionResult list "gdList". Nothing reads its fields: the
 * favourites screen parses its reply as ProlactinDivisionResult instead.
 */
public class Collection {
}
