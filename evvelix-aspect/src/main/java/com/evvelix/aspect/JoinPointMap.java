package com.evvelix.aspect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This class maintains a map of join point list, for each thread executing in the targeted java
 * application. For each thread, a mapping is maintained between its <code>ThreadDetails</code> &
 * a list of ISequenceJoinPoint joinpoints.
 *
 */
public class JoinPointMap {

    /**
     * Keyed by ThreadDetails, which compares thread ids only, so a thread keeps the name seen with
     * its first join point.
     */
    private static HashMap joinPointMap = new HashMap();

    private static boolean addJoinPoint = false;

    /**
     * Changed only while holding the lock on JoinPointMap.class, as ExecutionAspect does.
     */
    public static long jpIndex = 0;
    
    public static int jpHashcode = 0;

    /**
     * Join points of all threads in capture order; written as the _AllThreads file.
     */
    private static ArrayList mergedJoinPointList = new ArrayList();

    /**
     * Adds a join point to the overall list for all threads.
     * 
     * @param jp
     */
    public static void addToMergedJPList(ISequenceJoinPoint jp) {
        // Not synchronized itself; the callers shown hold the lock on JoinPointMap.class.
        mergedJoinPointList.add(jp);
    }

    /**
     * Returns the JoinPointList object for a given thread.
     * 
     * @param threadId Thread id.
     * @param threadName Thread name.
     * @return The JoinPointList object for a given thread.
     */
    public static JoinPointList get(int threadId, String threadName) {
        // Creates and registers an empty list on a thread's first join point.
        ThreadDetails th = new ThreadDetails(threadId, threadName);
        Object obj = joinPointMap.get(th);
        if (obj == null) {
            JoinPointList jpList = new JoinPointList();
            joinPointMap.put(th, jpList);
            return jpList;
        } else {
            return (JoinPointList) obj;
        }
    }

    /**
     * True if join points are to be captured; false otherwise.
     * 
     * @return True if join points are to be captured; false otherwise.
     */
    public static boolean getAddJoinPoint() {
        return addJoinPoint;
    }

    /**
     * Sets whether we want to capture join points.
     * 
     * @param addJp True if we want to capture join points; false otherwise.
     */
    public static void setAddJoinPoint(boolean addJp) {
        addJoinPoint = addJp;
    }

    /**
     * Writes the join points in memory to file for all threads for a particular run.
     * 
     * @param fileName
     * @throws IOException if a trace file cannot be written.
     */
    public static String[][] writeToFile(String fileName) throws IOException {
        // Returns null when nothing was captured. Otherwise the first row is the merged file,
        // which is written only when there is more than one thread. One row per thread follows, in
        // map order. Each row holds a file name and a join point count.
        Set keySet = joinPointMap.keySet();
        if (keySet.isEmpty()) {
            System.out
                    .println("No joinpoints were captured. Check if the application was properly instrumented.");
            return null;
        }
        Iterator keyIterator = keySet.iterator();
        while (keyIterator.hasNext()) {
            ThreadDetails td = (ThreadDetails) keyIterator.next();
            writeToFile(fileName, td);
        }
        ArrayList filesAndSizesList = new ArrayList();
        if (keySet.size() > 1) {
            String allThreadsFileName = fileName + "_AllThreads.ser";
            writeToFile(allThreadsFileName, mergedJoinPointList);
            filesAndSizesList.add(new String[] { allThreadsFileName,
                    String.valueOf(mergedJoinPointList.size()) });
        }
        Iterator keyIterator2 = keySet.iterator();
        while (keyIterator2.hasNext()) {
            ThreadDetails td = (ThreadDetails) keyIterator2.next();
            Object obj = joinPointMap.get(td);
            if (obj == null) {
                continue;
            }
            ArrayList joinPointList = ((JoinPointList) obj).getJpList();
            // Must build the name the same way as writeToFile(String, ThreadDetails), or the
            // reported names differ from the files written.
            String realFileName = fileName + "_" + makeValidFileName(td.getThreadName()) + ".ser";
            filesAndSizesList.add(new String[] { realFileName,
                    String.valueOf(joinPointList.size()) });
        }
        String[][] filesAndSizes = new String[filesAndSizesList.size()][2];
        int i = 0;
        Iterator fileIterator = filesAndSizesList.iterator();
        while (fileIterator.hasNext()) {
            String eleArr[] = (String[]) fileIterator.next();
            filesAndSizes[i][0] = eleArr[0];
            filesAndSizes[i][1] = eleArr[1];
            i++;
        }
        return filesAndSizes;
    }

    /**
     * Writes the join points in memory to file for a given thread.
     * 
     * @param fileName
     * @return The name of the file written, or null if the thread has no join points.
     */
    private static String writeToFile(String fileName, ThreadDetails td) throws IOException {
        Object obj = joinPointMap.get(td);
        if (obj == null)
            return null;
        ArrayList joinPointList = ((JoinPointList) obj).getJpList();
        // E.g. base "run1" and thread "main" give "run1_main.ser".
        fileName = fileName + "_" + makeValidFileName(td.getThreadName()) + ".ser";
        writeToFile(fileName, joinPointList);
        System.out.println("*** Wrote " + joinPointList.size() + " join points to " + fileName);
        return fileName;
    }

    static void writeToFile(String fileName, ArrayList joinPointList) throws IOException {
        ObjectOutputStream oos = null;
        try {
            // The whole list is written as one object, and loadTraceFile reads it back with one
            // readObject.
            oos = new ObjectOutputStream(new FileOutputStream(fileName));
            oos.writeObject(joinPointList);
            oos.flush();
        } catch (IOException e) {
            // Printed and rethrown so that Stop Tracing can turn capture back on; a failure on
            // close is ignored.
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads a trace file into memory.
     * 
     * @param fileName
     */
    public static ArrayList loadTraceFile(String fileName) {
        ArrayList joinPointList = new ArrayList();
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(fileName)) {
                // Only classes accepted by isTraceClass are resolved; any other class in the
                // stream fails the read.
                protected Class resolveClass(ObjectStreamClass desc) throws IOException,
                        ClassNotFoundException {
                    if (!isTraceClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in trace file");
                    }
                    return super.resolveClass(desc);
                }
            };
            joinPointList = (ArrayList) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null)
                    ois.close();
            } catch (Exception e) {
            }
        }
        return joinPointList;
    }

    /*
     * Returns true if the named class may appear in a trace file.
     */
    private static boolean isTraceClass(String name) {
        String element = name;
        // Array class names are checked by element type: "[[Ljava.lang.String;" is checked as
        // java.lang.String, and primitive arrays such as "[I" are accepted.
        if (element.startsWith("[")) {
            element = element.substring(element.lastIndexOf('[') + 1);
            if (element.length() == 1)
                return true;
            if (!element.startsWith("L") || !element.endsWith(";"))
                return false;
            element = element.substring(1, element.length() - 1);
        }
        if (element.startsWith("com.evvelix."))
            return true;
        String packages[] = { "java.lang.", "java.util.", "java.math." };
        for (int i = 0; i < packages.length; i++) {
            // Only classes directly in these packages pass: java.util.ArrayList does,
            // java.util.concurrent classes do not.
            if (element.startsWith(packages[i]) && element.indexOf('.', packages[i].length()) == -1)
                return true;
        }
        return false;
    }

    public static boolean isEmpty() {
        return joinPointMap.keySet().isEmpty();
    }

    public static void clear() {
        // UnReturnedCallStack is cleared along with the lists because its indexes point into them.
        joinPointMap.clear();
        mergedJoinPointList.clear();
        UnReturnedCallStack.clear();
        jpHashcode = 0;
    }

    /*
     * Removes the invalid character passed in argument invalidChar from the input.
     * 
     * @param input
     * @param invalidChar
     */
    private static StringBuffer removeInvalidChar(StringBuffer input, char invalidChar) {
        int index = -1;
        // Removes every occurrence, rescanning from the start after each deletion.
        while ((index = new String(input).indexOf(invalidChar)) != -1) {
            input.deleteCharAt(index);
        }
        return input;
    }

    /*
     * Removes invalid characters from a file name.
     */
    private static String makeValidFileName(String input) {
        StringBuffer sb = new StringBuffer(input);
        // E.g. "pool-1/worker 2" becomes "pool-1worker2". Only the thread part is cut to 255
        // characters; the prefix and ".ser" are added on top of it.
        char invalidChars[] = { '/', '\\', ':', '*', '?', '"', '<', '>', '|', ' ' };
        for (int i = 0; i < invalidChars.length; i++) {
            sb = removeInvalidChar(sb, invalidChars[i]);
        }
        if (sb.length() > 255)
            return sb.substring(0, 255);
        else
            return sb.toString();
    }

    /**
     * Splits the list into lists of chunkSize join points, with the remainder last: 10 join points
     * with chunkSize 4 give sizes 4, 4 and 2. An empty list gives no chunks. chunkSize must be
     * positive, since zero throws ArithmeticException.
     */
    private static ArrayList[] breakList(ArrayList bigList, int chunkSize) {
        // calculate no. of parts after split
        int equalChunks = bigList.size() / chunkSize;
        boolean smallChunkRemains = (bigList.size() % chunkSize != 0);
        int totalChunks = equalChunks;
        
        if (smallChunkRemains) {
            totalChunks++;
        }
        int jpIndex = 0;
        ArrayList newJpList[] = new ArrayList[totalChunks];
        for (int tc = 0; tc < equalChunks; tc++) {
            ArrayList subJPList = new ArrayList();
            for (; jpIndex < chunkSize + (tc * chunkSize); jpIndex++) {
                subJPList.add(bigList.get(jpIndex));
            }
            newJpList[tc] = subJPList;
        }
        if (smallChunkRemains) {
            ArrayList subJPList  = new ArrayList();
            for (; jpIndex < bigList.size(); jpIndex++) {
                subJPList.add(bigList.get(jpIndex));
            }
            newJpList[totalChunks - 1] = subJPList;
        }
        return newJpList;
    }

    /**
     * The chunks passed in are changed in place, because carried-over join points are inserted at
     * their heads. A chunk can therefore end up larger than chunkSize.
     */
    private static ArrayList[] getNiceChunks(ArrayList chunks[], ArrayList bigList, int oriChunkSize) {
        /*
         * For each chunk, look for the matching join point of every non-return join point in the
         * rest of that chunk. Join points whose match is not found there are closed at the end of
         * the chunk with their matching join points and carried over to the start of the next chunk.
         */
        ArrayList niceChunks[] = new ArrayList[chunks.length];
        ArrayList niceChunk  = new ArrayList();
        ArrayList noReturns  = new ArrayList();
        for (int i = 0; i < chunks.length; i++) {
            ArrayList chunk = chunks[i];
            niceChunk  = new ArrayList();
            // prepend the join points left without a return in the previous chunk
            if (noReturns.size() > 0) {
                for (int k = 0; k < noReturns.size(); k++) {
                    StackJoinPoint sjp = (StackJoinPoint) noReturns.get(k);
                    // Carried join points keep their order, so the outermost one comes first.
                    chunk.add(k, sjp);
                }
                noReturns.clear();
            }
            for (int jpIndex = 0; jpIndex < chunk.size();) {
                StackJoinPoint sjp = (StackJoinPoint) chunk.get(jpIndex);
                // A call still open when the trace was written has no match and is kept as it is;
                // return join points are copied as they come.
                if (sjp.getMatchingJoinPoint() == null || sjp.isReturnCall()) {
                    niceChunk.add(sjp);
                    jpIndex++;
                    continue;
                }
                ISequenceJoinPoint match = sjp.getMatchingJoinPoint();
                // check for a match in the sublist
                int matchIndexInSubChunk = chunk.subList(jpIndex + 1, chunk.size()).indexOf( match );
                // indexOf relies on StackJoinPoint.equals, that is, on the jpHashcode value. The
                // whole range up to the match, nested calls included, is copied unchanged.
                if (matchIndexInSubChunk != -1) {
                    int matchIndexInChunck = matchIndexInSubChunk + jpIndex + 1;
                    for (int t = jpIndex; t <= matchIndexInChunck; t++) {
                        niceChunk.add(chunk.get(t));
                    }
                    // newJpIndex will be one greater than last one
                    jpIndex = matchIndexInChunck + 1;
                } else {
                    noReturns.add(sjp);
                    niceChunk.add(sjp);
                    jpIndex++;
                }
            }
            // close the join points without a return in this chunk, innermost first
            if (noReturns.size() > 0) {
                // Example with chunkSize 4: chunks C1 C2 R2 C3 | R3 R1 become C1 C2 R2 C3 R3 R1
                // and then C1 C3 R3 R1.
                for (int k = noReturns.size() - 1; k >= 0; k--) {
                    StackJoinPoint sjp = (StackJoinPoint) noReturns.get(k);
                    niceChunk.add(sjp.getMatchingJoinPoint());
                    System.out.println( sjp.getMatchingJoinPoint().isReturnCall() );
                }
            }
            niceChunks[i] = niceChunk;
        }
        return niceChunks;
    }

    public static void splitJPFile(String traceFile, int chunkSize) throws IOException {
        ArrayList jpList = loadTraceFile(traceFile);
        ArrayList chunks[] = breakList(jpList, chunkSize);
        ArrayList niceChunks[] = getNiceChunks(chunks, jpList, chunkSize) ;
        File file = new File( traceFile );
        for( int i = 0; i < niceChunks.length; i++ )
        {
            // Chunk files go beside the trace file as "1_<name>", "2_<name>" and so on.
            writeToFile( new File( file.getParentFile( ), ( i + 1 ) + "_" + file.getName( ) ).getPath( ), niceChunks[i] ) ;
        }
    }
    
    public static String[] getClassesInScenario(String traceFile) {
        ArrayList jpList = loadTraceFile( traceFile ) ;
        ArrayList clazzList = new ArrayList( );
        for( int i = 0; i < jpList.size(); i++ )
        {
            ISequenceJoinPoint sjp = (ISequenceJoinPoint) jpList.get( i );
            // Collects distinct class names, both this and target, in order of first appearance.
            if( ! clazzList.contains( sjp.getThisClass( ) ) )
            { 
                clazzList.add( sjp.getThisClass( ) );
            }
            if( ! clazzList.contains( sjp.getTargetClass( ) ) )
            {
                clazzList.add( sjp.getTargetClass( ) );
            }
        }
        return (String[]) clazzList.toArray( new String[0] );
    }
    
    public static HashMap getClassesAndMethodsInScenario(String traceFile) {
        // A trace that fails to load gives an empty map.
        ArrayList jpList = loadTraceFile( traceFile ) ;
        return getClassesAndMethodsInScenario( jpList ) ;
    }
    
    public static HashMap getClassesAndMethodsInScenario( ArrayList jpList )
    {
        // Maps each target class to the distinct long names of the signatures recorded against it.
        HashMap clazzMethodsMap = new HashMap( );
        for( int i = 0; i < jpList.size(); i++ )
        {
            ISequenceJoinPoint sjp = (ISequenceJoinPoint) jpList.get( i );
            String targetClass = sjp.getTargetClass( );
            if( clazzMethodsMap.get( targetClass ) == null )
            {
                clazzMethodsMap.put( targetClass, new ArrayList( ) );
            }
            ArrayList methodList = (ArrayList) clazzMethodsMap.get( targetClass );
            CallSignature signature = sjp.getCallSignature( );
            if( ! methodList.contains( signature.getLongName( ) ) )
            {
                methodList.add( signature.getLongName( ) );
            }
        }
        return clazzMethodsMap;
    }
    
    public static void main(String args[])
    {
        String traceFile = "c:/CallTrace1212_main.ser";
        String clazzes[] = getClassesInScenario( traceFile );
        for( int i = 0; i < clazzes.length; i++ )
        {
            System.out.println( clazzes[i] );
        }
        
        HashMap  clazzsAndMethods = getClassesAndMethodsInScenario( traceFile );
        Set entrySet = clazzsAndMethods.keySet( );
        Iterator clazzIterator = entrySet.iterator( );
        while( clazzIterator.hasNext( ) )
        {
            String clazz = (String) clazzIterator.next( ); 
            ArrayList methodsList = (ArrayList) clazzsAndMethods.get( clazz );
            System.out.println( clazz );
            for( int i = 0; i < methodsList.size( ); i++ )
            {
                System.out.println( "\t\t" + methodsList.get( i ) );
            }
        }
    }
}
