@echo off
rem Starts the application under EvveLix: AspectJ's load-time weaver traces it by the aspect
rem in aspect\META-INF\aop.xml. Set APPLICATION_CLASSPATH to the application's classpath.
set APPLICATION_CLASSPATH=
set EVVELIX_HOME=@INSTALL_HOME@
set MAIN_CLASS=@MAIN_CLASS@
set NODE_AGENT_PORT_ARG=@JVM_ARG_NODE_AGENT_PORT@
java -javaagent:"%EVVELIX_HOME%\aspectjweaver.jar"%NODE_AGENT_PORT_ARG% -cp "%APPLICATION_CLASSPATH%;%EVVELIX_HOME%\aspect;%EVVELIX_HOME%\EvveLixAspect.jar" %MAIN_CLASS%
