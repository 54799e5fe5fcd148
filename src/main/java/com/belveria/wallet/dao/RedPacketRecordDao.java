/*
 * Declares no fields of its own; it carries only what BaseErr declares.
 */
package com.belveria.wallet.dao;

public class RedPacketRecordDao extends BaseErr {

}
