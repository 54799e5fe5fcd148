package tmpx;
import org.junit.Test; import org.junit.runner.RunWith; import org.robolectric.RobolectricTestRunner; import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class PushTmpTest { @Test public void t() { com.umeng.message.PushAgent.getInstance(RuntimeEnvironment.getApplication()).onAppStart(); } }
