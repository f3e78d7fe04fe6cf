/*
 * Serializable type with no fields of its own, only its serialVersionUID.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 新闻摘要
 */
public class NewsSummary implements Serializable {

    private static final long serialVersionUID = 1L;
}
