// Stand-in for the Alibaba JAQ security SDK (com.alibaba.wireless.security.jaq.JAQException): the
// checked error of its calls.
package com.alibaba.wireless.security.jaq;

public class JAQException extends Exception {
}
