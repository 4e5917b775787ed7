/*
 * Checks that class scripts under target/scripts become beans and are reloaded after edits, and
 * that a Groovy DSL file defines beans. The test class is both the importing configuration and the
 * RefreshClass bean whose hello field is filled from the script beans.
 */
package app;

import io.github.evleria.easy.server.script.groovy.annotation.*;
import io.github.evleria.easy.server.script.groovy.constant.ScriptLang;

import java.nio.file.*;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.*;

@RefreshClass
@EnableRefresh(scriptPaths = "target/scripts", refreshDelay = 200)
class GroovyBeanScriptLoaderTest {

    @RefreshValue Supplier<String> hello;

    @EnableRefresh(scriptPaths = "target/beans.groovy", scriptType = ScriptLang.GROOVY_DSL)
    static class Dsl {
    }

    static void write(String file, String text) throws Exception {
        Files.createDirectories(Path.of(file).getParent());
        Files.writeString(Path.of(file), text);
    }

    @Test
    void classScriptsAreBeansAndRefresh() throws Exception {
        String hello = "class Hello implements java.util.function.Supplier { def get() { 'one' } }";
        write("target/scripts/sub/Hello.groovy", hello);
        var context = new AnnotationConfigApplicationContext(GroovyBeanScriptLoaderTest.class);
        var test = context.getBean(GroovyBeanScriptLoaderTest.class);
        assertEquals("one", test.hello.get());
        write("target/scripts/sub/Hello.groovy", hello.replace("one", "two"));
        write("target/scripts/Added.groovy", hello.replace("Hello", "Added"));
        // Gives the watcher time for its 200 ms delay plus the reload and field refresh.
        Thread.sleep(2000);
        // hello now returns "two". Added.groovy, a new file in a watched directory, becomes bean
        // "added" and still returns "one".
        assertEquals("two one", test.hello.get() + " " + context.getBean("added", Supplier.class).get());
    }

    @Test
    void dslScriptsAreBeans() throws Exception {
        write("target/beans.groovy", "beans { greeting(String, 'one') }");
        // The DSL root is a single file, so it loads regardless of suffix and defines a String
        // bean greeting with value one.
        assertEquals("one", new AnnotationConfigApplicationContext(Dsl.class).getBean("greeting"));
    }
}
