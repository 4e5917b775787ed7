/*
 * Turns Groovy scripts under the importing class's @EnableRefresh paths into bean definitions at
 * startup and, when refresh is on, reloads them as files change. registerBeanDefinitions walks the
 * paths, watches each directory, then registers this same instance as a bean so
 * afterSingletonsInstantiated runs with that state. That method fills RefreshValue fields once and
 * starts a daemon thread that reloads changed files and fills the fields again. Script classes
 * become beans named after their class, and DSL scripts add whatever definitions they declare.
 */
package io.github.evleria.easy.server.script.groovy;

import groovy.lang.GroovyClassLoader;
import io.github.evleria.easy.server.script.groovy.annotation.*;
import io.github.evleria.easy.server.script.groovy.constant.ScriptLang;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.config.DependencyDescriptor;
import org.springframework.beans.factory.groovy.GroovyBeanDefinitionReader;
import org.springframework.beans.factory.support.*;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.*;

import static java.nio.file.StandardWatchEventKinds.*;

// 加载脚本为 bean, 脚本变化时重新加载并刷新 RefreshValue 字段
public class GroovyBeanScriptLoader implements ImportBeanDefinitionRegistrar, SmartInitializingSingleton {

    private DefaultListableBeanFactory beanFactory;

    private EnableRefresh enableRefresh;

    private WatchService watchService;

    private List<Path> scriptPaths;

    @Override
    public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
        beanFactory = (DefaultListableBeanFactory) registry;
        enableRefresh = metadata.getAnnotations().get(EnableRefresh.class).synthesize();
        try {
            watchService = enableRefresh.refresh() ? FileSystems.getDefault().newWatchService() : null;
            scriptPaths = Arrays.stream(enableRefresh.scriptPaths()).map(path -> Path.of(path).toAbsolutePath()).toList();
            for (Path path : scriptPaths) {
                // Files.walk yields the root and every directory too; load ignores anything that
                // is not a regular file. A missing path fails here as UncheckedIOException.
                for (Path file : Files.walk(path).toList()) {
                    load(file);
                    // The watch service is not recursive, so each directory met in the walk is
                    // registered, and a root given as a file registers its parent.
                    if (watchService != null) {
                        (Files.isDirectory(file) ? file : file.getParent()).register(watchService, ENTRY_CREATE, ENTRY_MODIFY);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Without this registration the registrar would not be a bean and
        // afterSingletonsInstantiated would never run on it.
        registry.registerBeanDefinition(getClass().getName(), new RootBeanDefinition(GroovyBeanScriptLoader.class, () -> this));
    }

    @Override
    public void afterSingletonsInstantiated() {
        refreshValues();
        if (watchService != null) {
            // Daemon, so the endless watch loop does not keep the JVM alive.
            Thread watcher = new Thread(this::watch);
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    private void watch() {
        while (true) {
            try {
                WatchKey key = watchService.take();
                // The pause, clamped at zero, lets a burst of writes settle before the events are
                // read.
                Thread.sleep(Math.max(enableRefresh.refreshDelay(), 0));
                List<WatchEvent<?>> events = key.pollEvents();
                // Resetting before loading re-arms the key, so changes made during the reload are
                // queued rather than lost.
                key.reset();
                for (WatchEvent<?> event : events) {
                    // Event paths are relative to the watched directory, so they are resolved
                    // against it.
                    load(((Path) key.watchable()).resolve((Path) event.context()));
                }
                refreshValues();
            } catch (Exception e) {
                // Failures are printed and the loop keeps watching.
                e.printStackTrace();
            }
        }
    }

    private void load(Path file) throws IOException {
        // Accepts a regular file that is itself a configured root, whatever its name, or one that
        // lies under a root and ends with the script type's suffix. Root target/beans.groovy loads
        // directly, while target/scripts/sub/Hello.groovy passes by suffix.
        if (!Files.isRegularFile(file) || scriptPaths.stream().noneMatch(path ->
                file.equals(path) || file.startsWith(path) && file.toString().endsWith("." + enableRefresh.scriptType().getSuffix()))) {
            return;
        }
        if (enableRefresh.scriptType() == ScriptLang.GROOVY_DSL) {
            new GroovyBeanDefinitionReader(beanFactory).loadBeanDefinitions(new FileSystemResource(file));
        } else {
            // A new GroovyClassLoader per load gives a changed script a fresh class. Hello
            // registers as "hello", and registering that name again replaces the earlier
            // definition where overriding is allowed, dropping its singleton so the next lookup
            // builds the new class.
            Class<?> scriptClass = new GroovyClassLoader(getClass().getClassLoader()).parseClass(file.toFile());
            beanFactory.registerBeanDefinition(StringUtils.uncapitalize(scriptClass.getSimpleName()), new RootBeanDefinition(scriptClass));
        }
    }

    private void refreshValues() {
        // Each RefreshValue field of a RefreshClass bean, inherited ones included, is re-resolved
        // as a required dependency by its type. With several candidates the field name decides, so
        // field hello picks bean "hello" over "added".
        beanFactory.getBeansWithAnnotation(RefreshClass.class).forEach((name, bean) -> ReflectionUtils.doWithFields(bean.getClass(), field -> {
            field.setAccessible(true);
            field.set(bean, beanFactory.resolveDependency(new DependencyDescriptor(field, true), name));
        }, field -> field.isAnnotationPresent(RefreshValue.class)));
    }
}
