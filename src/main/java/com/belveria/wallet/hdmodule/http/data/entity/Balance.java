package com.belveria.wallet.hdmodule.http.data.entity;

/**
 * Etherscan's reply to module=account&action=balance: status "1" on success, the balance in wei
 * as a decimal string in result — the shape of StatusResultEntity.
 */
public class Balance extends StatusResultEntity {
}
