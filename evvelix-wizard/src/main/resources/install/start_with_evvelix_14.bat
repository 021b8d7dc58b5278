@echo off
rem Starts the application under EvveLix on JRE 1.4: AspectWerkz hands each class to AspectJ's
rem load-time weaver through AjPreProcessor, and the weaver traces it by the aspect in
rem aspect\META-INF\aop.xml. Set APPLICATION_CLASSPATH to the application's classpath.
set APPLICATION_CLASSPATH=
set EVVELIX_HOME=@INSTALL_HOME@
set MAIN_CLASS=@MAIN_CLASS@
java -Xbootclasspath/p:"%EVVELIX_HOME%\awaj-boot.jar;%EVVELIX_HOME%\aspectwerkz-core-2.0.jar" -Daspectwerkz.classloader.preprocessor=ajpreprocessor.AjPreProcessor -cp "%APPLICATION_CLASSPATH%;%EVVELIX_HOME%\aspect;%EVVELIX_HOME%\EvveLixAspect.jar;%EVVELIX_HOME%\aspectjweaver.jar;%EVVELIX_HOME%\AjPreProcessor.jar" %MAIN_CLASS%
