package com.belveria.wallet.hdmodule.wallet;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.utils.Numeric;

/**
 * ERC20代币转账交易 <p>
 */
public class Erc20Transactions {

    /**
     * The token contract's transfer(address,uint256) call.
     *
     * @param value in the token's smallest unit
     */
    public static Function createTransferFunction(String toAddress, BigInteger value) {
        return new Function("transfer",
                Arrays.<Type>asList(new Address(toAddress), new Uint256(value)),
                Collections.<TypeReference<?>>emptyList());
    }

    /**
     * Signs a call of the function to the token contract, with no ether sent. The nonce is the
     * sender's transaction count including the pending block, as for ETH transfers.
     *
     * @return the signed raw transaction as 0x-prefixed hex
     */
    public static String createSignedTransaction(Web3j web3j, String fromAddress, BigInteger gasPrice, BigInteger gasLimit,
                                                 Credentials credentials, Function function, String contractAddress) throws IOException {
        BigInteger nonce = web3j.ethGetTransactionCount(fromAddress, DefaultBlockParameterName.PENDING).send().getTransactionCount();
        RawTransaction rawTransaction = RawTransaction.createTransaction(nonce, gasPrice, gasLimit, contractAddress,
                FunctionEncoder.encode(function));
        return Numeric.toHexString(TransactionEncoder.signMessage(rawTransaction, credentials));
    }
}
