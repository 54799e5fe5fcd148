package com.belveria.wallet.dao;

/**
 * 参与分页的对象一定要实现这个接口
 */
public interface PageContent {
}
