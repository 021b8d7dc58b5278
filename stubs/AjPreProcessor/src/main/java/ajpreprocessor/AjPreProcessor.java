/*
 * Stand-in for AjPreProcessor.jar, which no package registry serves: the AspectWerkz class
 * preprocessor that the JRE 1.4 start script names with -Daspectwerkz.classloader.preprocessor.
 * It hands each class that a class loader defines to AspectJ 1.6.4's load-time weaver.
 */
package ajpreprocessor;

import org.aspectj.weaver.loadtime.Aj;
import org.codehaus.aspectwerkz.hook.ClassPreProcessor;

public class AjPreProcessor implements ClassPreProcessor {

    private Aj weaver = new Aj();

    public void initialize() {
        weaver.initialize();
    }

    public byte[] preProcess(String className, byte[] bytes, ClassLoader loader) {
        return weaver.preProcess(className, bytes, loader);
    }
}
