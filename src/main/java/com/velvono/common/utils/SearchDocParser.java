package com.velvono.common.utils;

/**
 * A parser of search documents; the strategy list only creates one.
 */
public class SearchDocParser {
}
