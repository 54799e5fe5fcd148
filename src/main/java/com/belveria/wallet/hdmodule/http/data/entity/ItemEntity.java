package com.belveria.wallet.hdmodule.http.data.entity;

import java.io.Serializable;

/**
 * An element of ItemListEntity's list. No field of it is read.
 */
public class ItemEntity implements Serializable {
}
