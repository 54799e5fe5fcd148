/*
 * Signs an ERC-20 transfer through Erc20Transactions against an in-process Web3jService that
 * answers only the nonce query. It then takes the raw transaction apart with web3j's RLP decoder
 * and checks the nonce, the token contract as recipient, a zero ether value and the call data.
 * Finally it recovers the signer from the signature and matches it to the sending credentials.
 */
package com.belveria.wallet.hdmodule.wallet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.Web3jFactory;
import org.web3j.protocol.Web3jService;
import org.web3j.protocol.core.Request;
import org.web3j.protocol.core.Response;
import org.web3j.rlp.RlpDecoder;
import org.web3j.rlp.RlpEncoder;
import org.web3j.rlp.RlpList;
import org.web3j.rlp.RlpString;
import org.web3j.rlp.RlpType;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.util.List;
import java.util.concurrent.Future;

/** An ERC-20 transfer is signed as a call of the token contract's transfer(address,uint256). */
@RunWith(RobolectricTestRunner.class)
public class Erc20TransactionsTest {

    /**
     * The token contract must become the transaction's to field; the transfer's recipient appears
     * only inside the call data.
     */
    private static final String CONTRACT = "0xa0457edcf4cf27eca91b8a4d02ed9816689115fa";
    private static final String RECIPIENT = "0x7e5f4552091a69125d5dfcb7b8c2659029395bdf";

    /** Answers eth_getTransactionCount with 7. */
    private static final Web3jService NODE = new Web3jService() {
        @Override
        @SuppressWarnings("unchecked")
        public <T extends Response> T send(Request request, Class<T> responseType) {
            // Any other RPC method fails the test, so signing may ask the node for nothing but the
            // nonce.
            assertEquals("eth_getTransactionCount", request.getMethod());
            try {
                // Instantiates whichever response class web3j asks for and sets the hex result
                // 0x7, which web3j reads back as nonce 7.
                T response = responseType.newInstance();
                ((Response<String>) response).setResult("0x7");
                return response;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public <T extends Response> Future<T> sendAsync(Request request, Class<T> responseType) {
            // An asynchronous call fails the test, so the signing path has to use the blocking
            // send.
            throw new UnsupportedOperationException();
        }
    };

    @Test
    public void signedTransferDecodesToRecipientAmountAndSender() throws Exception {
        // A fixed key keeps the sender's address known, so the address recovered from the
        // signature can be compared with it.
        Credentials credentials = Credentials.create("4c0ab6625fdd4b97f9725e3f91fdaabefeb6d482746a4af40f53399132fc61c1");
        Web3j web3j = Web3jFactory.build(NODE);
        // Gas price 6000000000 and gas limit 60000 are passed as given, and the transfer moves
        // 1500000 token units to RECIPIENT.
        String signed = Erc20Transactions.createSignedTransaction(web3j, credentials.getAddress(),
                BigInteger.valueOf(6000000000L), BigInteger.valueOf(60000), credentials,
                Erc20Transactions.createTransferFunction(RECIPIENT, BigInteger.valueOf(1500000)), CONTRACT);

        // The decoder wraps top-level items in a list, so the transaction's own field list is its
        // first value: nonce, gas price, gas limit, to, value, data, then v, r and s.
        List<RlpType> fields = ((RlpList) RlpDecoder.decode(Numeric.hexStringToByteArray(signed)).getValues().get(0)).getValues();
        assertEquals(BigInteger.valueOf(7), Numeric.toBigInt(bytes(fields, 0)));
        assertEquals(CONTRACT, Numeric.toHexString(bytes(fields, 3)));
        // An empty RLP string encodes zero, so no ether travels with the token call.
        assertEquals(0, bytes(fields, 4).length);
        // The data is the four-byte function selector, then the recipient left-padded to 32 bytes,
        // then the amount as a 32-byte word; 1500000 is 0x16e360.
        assertEquals("0xa9059cbb"
                        + "0000000000000000000000007e5f4552091a69125d5dfcb7b8c2659029395bdf"
                        + "000000000000000000000000000000000000000000000000000000000016e360",
                Numeric.toHexString(bytes(fields, 5)));

        Sign.SignatureData signature = new Sign.SignatureData(bytes(fields, 6)[0], bytes(fields, 7), bytes(fields, 8));
        // The key is recovered from a signature over the RLP encoding of the first six fields
        // only. web3j hashes that message before recovery, so the check fails if the signer or the
        // signed field set differs.
        BigInteger publicKey = Sign.signedMessageToKey(RlpEncoder.encode(new RlpList(fields.subList(0, 6))), signature);
        assertEquals(credentials.getAddress(), "0x" + Keys.getAddress(publicKey));
    }

    /**
     * Reads a field as raw bytes; a nested list at that index would fail the cast.
     */
    private static byte[] bytes(List<RlpType> fields, int index) {
        return ((RlpString) fields.get(index)).getBytes();
    }
}
