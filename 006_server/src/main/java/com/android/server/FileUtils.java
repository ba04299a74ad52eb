package com.android.server;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Static helpers for file access. Chunked reads and writes keep per-path state in static tables
 * between calls.
 */
public class FileUtils {

    /**
     * This character is used to add lines into the files
     */
    public static final String END_LINE = "\n";
	
    /**
     * Tag used to log
     */
    private static final String TAG = "FileSystem";
	
    /**
     * Hash table with the relationship between files that 
     * are been modified and their modifiers
     */
    private static HashMap<String, FileModifier> wFilesTable = new HashMap<String, FileModifier>();
	
    /**
     * Hash table with the relationship between files that 
     * are being read and their input streams
     */
    private static HashMap<String, InputStream> rFilesTable = new HashMap<String, InputStream>();

    /**
     * Verifies if a file or directory is a symbolic link.
     * @param path The absolute path of the file or directory
     * @return True if it is a symbolic link, false otherwise
     */
    public static boolean isSymbolicLink(String path){
    	
        // Check if path is null
        if(path == null)
            return false;

        File file = new File(path);

        // Only the last path element is tested. A link in a parent directory does not count.
        return (Files.isSymbolicLink(file.toPath()));
    }

    /**
     * Checks if a certain file exists or not.
     * @param path The absolute path of the file
     * @return True if the file exists, false if the file doesn't exists
     */
    public static boolean fileExists(String path){
    	
        // Check if path is null
        if(path == null)
            return false;

        return new File(path).exists();
    }

    /**
     * Verifies if a certain file or directory can be read or not.
     * @param path The absolute path of the file
     * @return True if the file can be read or false if the file cannot be read.
     */
    public static boolean canRead(String path){
    	
        // Check if path is null
        if(path == null)
            return false;

        return new File(path).canRead();
    }

    /**
     * Verifies if a certain file or directory can be written or not.
     * @param path The absolute path of the file
     * @return True if the file can be written or false if the file cannot be written
     */
    public static boolean canWrite(String path){
    	
        // Check if path is null
        if(path == null)
            return false;

        return new File(path).canWrite();
    }

    /**
     * Removes a certain file.
     * @param path The absolute path of the file
     * @return True if the file was successfully removed, False otherwise
     */
    public static boolean removeFile(String path){
    	
        // Check if path is null
        if(path == null)
            return false;

        // File.delete removes a directory only when it is empty.
        return new File(path).delete();
    }
	
    /**
     * Gets the size of the file. In case of Directory, its size is not included.
     * @param path The absolute path of the file or directory.
     * @return The size of the file
     */
    public static long getFileSize(String path){
    	
        // Check if path is null
        if(path == null)
            return -1;

        // File.length gives 0 for a missing file, so only a null path yields -1.
        return new File(path).length();
    }

    /**
     * Writes a String into a File, replacing its previous content.
     * @param file The File object
     * @param value The String which will be written in the file
     * @throws IOException In case of Input/Output error.
     */
    public static void writeFile(File file, String value) throws IOException{
    	
        // Writing variable
        BufferedWriter writer = null;

        try{
            // FileWriter truncates an existing file before writing. flush() below writes out the
            // buffered text.
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(value);
            writer.flush();
        }finally{

            // Close resources
            if(writer != null){
                try{
                    writer.close();
                }catch(IOException e){ }
            }

        }

    }

    /**
     * Adds data into a file from a given position.
     * @param fileName The name of the file
     * @param data The data to be added
     * @param offset The offset
     * @param isLast True is the block is the last one, false otherwise
     * @param truncate True if the file has to be truncated
     * @return True if the operation was successful, false otherwise 
     */
    public static boolean addDataToFile(String fileName, byte[] data, int offset, boolean isLast, boolean truncate){
    	
        // Check if the method was called with valid arguments
        if(fileName == null || data == null || offset < 0)
            return false;

        // Empty chunk or empty file has been received
        if(data.length == 0 && !(isLast && wFilesTable.containsKey(fileName)))
            return true;

        // Create file object
        File file = new File(fileName);

        // File cannot be modified
        if(!(file.exists() && file.canRead() && file.canWrite() && file.getParentFile().canWrite()))
            return false;

        // I/O objects
        RandomAccessFile origFile = null;
        FileChannel origChannel = null;
        FileChannel tempChannel = null;

        // Modifier
        FileModifier modifier = null;

        // Control flags
        boolean copyFileInit = false;
        boolean copyFileEnd = false;
        boolean tailCut = false;
		
        // A chunked write spans several calls for the same path, tracked in wFilesTable. Only the
        // first call uses offset; later calls continue where the previous write ended. Example: a
        // 100-byte file with offset 40 and chunks of 10 and 20 bytes (the second marked isLast).
        // The 60-byte tail goes to the temp file, the file is cut to 40 bytes and grows to 70,
        // then the tail is appended, giving 130 bytes. With truncate set, the result is 70 bytes.
        try{
    		
            /* The file is not registered, it is not being modified */
            if(!wFilesTable.containsKey(fileName)){
                // The temp file sits beside the target, for example "/data/a.bin~". This is why
                // the parent directory must be writable.
                File tFile = new File(file.toString() + "~");

                // Remove a stale temporary file
                if(tFile.exists())
                    tFile.delete();

                modifier = new FileModifier(file, tFile);
                wFilesTable.put(fileName, modifier);
										
                // Verify if file has to be split or not
                copyFileEnd = offset < modifier.getOrigFileSize();
                // Truncation and seeking happen only on the first call of a sequence.
                copyFileInit = true;
            }

            // Get modifier from table
            if(modifier == null)
                modifier = wFilesTable.get(fileName);

            // Initialize I/O channels
            origFile = modifier.getOrigFile();
            // The channels are opened lazily. Opening in "rw" mode also creates the temp file.
            origChannel = modifier.getOrigChannel();
            tempChannel = modifier.getTempChannel();

            // Copy content after offset
            if(copyFileEnd && !truncate)
                origChannel.transferTo(offset, modifier.getOrigFileSize() - offset, tempChannel);

            // Truncate file to the offset position
            if(copyFileInit){
                // Must follow the tail copy above. Truncating first would lose the bytes after
                // offset.
                origChannel.truncate(offset);
                origFile.seek(offset);
            }
            tailCut = !truncate;

            // Write data on file
            origFile.write(data);


            // Append the rest of the content if end of file is reached
            if(isLast){

                // Copy content from temp file to original file if truncate flag
                // is not set
                if(!truncate){
                    // The saved tail is appended after the last written byte, so data is inserted
                    // rather than overwriting the old content.
                    long newOffset = origFile.getFilePointer();
                    tempChannel.position(0);
                    // The temp file's length is its full size. It holds only the copied tail, or
                    // nothing when offset was at or past the end.
                    origChannel.transferFrom(tempChannel, newOffset, modifier.getTempFile().length());
                    tailCut = false;
                }

                // Free the file from the table
                wFilesTable.remove(fileName);

                // Close channels
                origChannel.close();
                // After these closes the next call for this path starts a new sequence.
                tempChannel.close();

                // Delete temporal file
                if(modifier.tempFile != null)
                    modifier.tempFile.delete();
					
            }
			
            // Successful operation
            return true;

        }catch(Exception e){

            // Error delete from table
            wFilesTable.remove(fileName);

            // Put the saved tail back behind the untouched head of the file
            if(tailCut){
                try{
                    long tailStart = modifier.getOrigFileSize() - modifier.tempFile.length();
                    tempChannel.position(0);
                    origChannel.truncate(tailStart);
                    origChannel.transferFrom(tempChannel, tailStart, modifier.tempFile.length());
                    tailCut = false;
                }catch(IOException re){ }
            }

            // Close channels
            if(origChannel != null){
                try{
                    origChannel.close();
                }catch(IOException ce){ }
            }

            if(tempChannel != null){
                try{
                    tempChannel.close();
                }catch(IOException ce){ }
            }

            // Delete temporal file
            if(modifier.tempFile != null && !tailCut)
                modifier.tempFile.delete();

            // Log the error
            Log.e(TAG, e.getMessage(), e);

        }

        // Reached only after an exception. The entry has been removed, so a retry starts over from
        // its own offset.
        return false;

    }

    /**
     * Creates a file in the file system. If the file is a directory or it already
     * exists, it will not be overwritten.
     * @param path The absolute path of the file or directory
     * @return True if the file was successfully created, false if the file already exists
     */
    public static boolean createFile(String path){
    	
        // Check if the method was called with valid parameters
        if(path == null)
            return false;

        // Get file object
        File file = new File(path);

        // Verify if file or directory does not exist
        if(file.exists())
            return false;

        // Create file or directory
        try{
            return (file.createNewFile());
        }catch(IOException e){
            Log.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    /**
     * Gets a byte array with the content of a file.
     * @param path The absolute path of the file
     * @return The byte array with the file's content, null if an error occurred.
     */
    public static byte[] getByteArrayFromFile(String path){
    	
        // Check if the method was called with a null argument
        if(path == null)
            return null;

        // Initialization
        byte[] data = null;

        // Get length of the file
        long length = getFileSize(path);
        // The whole file is read with a single chunk call that also ends any chunked read of the
        // same path still in progress.
        int readBytes;
        IOException e = null;

        // Check if the file is less or equal than Integer.MAX_VALUE
        if(length > Integer.MAX_VALUE){
            e = new IOException("File "+getName(path)+" too large, maximum length "+Integer.MAX_VALUE+" bytes");
            Log.e(TAG, e.getMessage(), e);
            return null;
        }

        // Buffer for the whole content
        data = new byte[(int)length];

        // Read file
        readBytes = readFileChunk(path, data, 0, (int)length, true);

        // Check if the file has been completely read
        if(readBytes == -1)
            e = new IOException("Cannot read "+getName(path));
        else if(readBytes < length)
            e = new IOException("Could not completely read file "+getName(path));

        // Check if the file could not be read or it has not been completely read
        if(e != null){
            // An empty or missing file also lands here: readFileChunk returns -1 because offset 0
            // is not below size 0, so the result is null, not an empty array.
            Log.e(TAG, e.getMessage(), e);
            data = null;
        }

        return data;

    }

    /**
     * Gets the content of a File in plain text. The encoding used to get the String is UTF-8.
     * @param file The File which will be read
     * @return The content of the file using UTF-8 as default Charset
     * @throws IOException In case of Input/Output error.
     */
    public static String readFile(File file) throws IOException{
    	
        // Initialization
        BufferedReader reader = null;
        String line = null;
        String value = "";

        try{
            
            // Open file
            reader = new BufferedReader(
                    new FileReader(file));
            
            // Read file
            while ((line = reader.readLine()) != null) {
                // readLine strips "\n" and "\r\n". Every line then gets "\n", so a file without a
                // final newline gains one.
                value += line + END_LINE;
            }
            
        }finally{

            // Free resources
            if(reader != null){
                try{    
                    reader.close();
                }catch(IOException e){ }
            }
        }
        
        // Return content
        return value;
    }

    /**
     * Reads a chunk from a file.
     * @param fileName The name of the file
     * @param chunk The byte array chunk
     * @param offset The start position
     * @param fileSizeChunk The size of the chunk
     * @param isLast True if it is the last chunk, false otherwise
     * @return The size read
     */
    public static int readFileChunk(String fileName, byte[] chunk, int offset, int fileSizeChunk, boolean isLast)
    {

        // Check if method was called with valid parameters
        if(fileName == null || chunk == null || fileSizeChunk < 0 || offset < 0)
            return -1;

        // Like addDataToFile, reads of one path share a stream across calls through rFilesTable.
        // Only the opening call honours offset; later calls read on from where the stream stopped.
        File file = new File(fileName);
		
        // Non existing file or not readable
        if(!file.exists() || !file.canRead())
            return -1;

        long fileSize = getFileSize(fileName);
		
        // Offset out of bounds
        if(offset >= fileSize)
            return -1;
		
        // Calculate real size to read
        if(fileSizeChunk > fileSize)
            fileSizeChunk = (int)fileSize;
		
        // The request is capped by file size, then by buffer size. A 100-byte file read with 500
        // requested into a 64-byte buffer reads at most 64 bytes.
        fileSizeChunk = (fileSizeChunk > chunk.length)?chunk.length:fileSizeChunk;
		
        boolean skipOffset = false;

        // I/O streams
        InputStream is = null;
		
        int bytesRead;
        
        try{

            // Check if the file is less or equal than Integer.MAX_VALUE
            if(fileSizeChunk > Integer.MAX_VALUE){
                throw new IOException("Chunk "+file.getName()+" too large, maximum length "+Integer.MAX_VALUE+" bytes");
            }
			
            /* The file is not registered, it is not being read */
            if(!rFilesTable.containsKey(fileName)){
                is = new FileInputStream(file);
                rFilesTable.put(fileName, is);
                // The stream is positioned only when it is first opened.
                skipOffset = offset > 0;
            }
			
            // Retrieve input stream
            if(is == null)
                is = rFilesTable.get(fileName);
			
            // Get file
            if(skipOffset)
                is.skip(offset);

            // Read chunk
            bytesRead = is.read(chunk, 0, fileSizeChunk);
			
            // Clean up
            if(isLast) {

                // If the close method is called before read all the bytes, the
                // stream will be closed and not possible to read what it is left
                rFilesTable.remove(fileName);
                // Removing and closing after the last chunk means the next call reopens the file
                // from its start.
                is.close();
            }
			
            // InputStream.read may return fewer bytes than requested, or -1 at end of stream.
            return bytesRead;

        }catch(Exception e){

            // Error delete from table
            rFilesTable.remove(fileName);

            // Close channels
            if(is != null){
                try{
                    is.close();
                }catch(IOException ce){ }
            }

            // Log the error
            Log.e(TAG, e.getMessage(), e);

        }
		
        return -1;
    }

    /**
     * Lists the files of an specific folder or returns the absolute name
     * if the path is not a directory.
     * @param path The absolute path of the file or directory
     * @return A list with the absolute path of the files, null if the path does not exist or cannot be listed
     */
    public static String[] listFiles(String path){
    	
        // Check if the method was called with a null argument
        if(path == null)
            return null;

        String[] fileList;

        File file = new File(path);

        // The path is a file
        if(!file.isDirectory())
            return (file.exists()?new String[]{file.getAbsolutePath()}:null);

        // File.listFiles returns null when the directory cannot be read, which is passed on below
        // as null.
        File[] files = file.listFiles();

        // The directory cannot be listed
        if(files == null)
            return null;

        fileList = new String[files.length];

        // Retrieve absolute path for each file
        for(int i = 0; i <  files.length; i++)
            fileList[i] = files[i].getAbsolutePath();

        return fileList;
    }
	
    /**
     * Verifies if the path is a directory or not.
     * @param path The absolute path of the file or directory
     * @return True if the file is a directory, False if the path is not a directory
     */
    public static boolean isDirectory(String path) {
    	
        // Check if method was called with a null argument
        if(path == null)
            return false;
		
        File f = new File(path);
		
        if(!isSymbolicLink(path))
            return f.isDirectory();
		
        try{

            // The link is resolved to its target, so a link to a directory counts as a directory.
            File file = new File(f.getCanonicalPath());
            return file.isDirectory();

        }catch(IOException e){
            Log.e(TAG, e.getMessage(), e);
        }
		
        return false;
    }
	
    /**
     * Gives the last modification time of the specified file or directory.
     * @param path The absolute path of the file or directory
     * @return The last modification time, -1 if the path is null.
     */
    public static long getLastModified(String path) {
    	
        // Check if method has been called with a null argument
        if(path == null)
            return -1;
		
        File file = new File(path);
		
        // File.lastModified gives 0 for a missing file, so -1 means only a null path.
        return file.lastModified();
    }
	
    /**
     * Returns the simple name of the file or directory.
     * @param path The absolute path of the file or directory
     * @return The simple name of the file or directory
     */
    public static String getName(String path){
    	
        // Check if method is called with valid parameter
        if(path == null)
            return null;

        return (new File(path)).getName();
    }

    /**
     * Verifies if at least a certain amount of bytes are available in the file system.
     * @param dir The directory to verify the space available
     * @param fileSize The size of the file that has to be saved
     * @return True if the file can be saved, false otherwise.
     */
    public static boolean enoughStorageSizeAvailable(String dir, int fileSize){
    	
        // Check if method was called with valid parameters
        if(dir == null || fileSize < 0)
            return false;
        
        // Strictly greater than: exactly fileSize free bytes is not enough. A missing directory
        // reports 0 free bytes, so the result is false.
        return ((new File(dir)).getFreeSpace() > fileSize);
    }

    /**
     * This class is used to store files used in a read/write
     * operation. It also contains the instances of 
     * RandomAccessFile and FileChannel needed to
     * perform the I/O operation.
     */
    private static class FileModifier{
    	
        // Files
        File origFile;
        /**
         * The temp file holds the tail of the original that was cut off at the write offset.
         */
        File tempFile;

        // Objects used to write the file
        private RandomAccessFile origRandomAccess;
        private RandomAccessFile tempRandomAccess;
        private FileChannel origChannel;
        private FileChannel tempChannel;

        // Size of the original file
        private long origFileSize = -1;

        /**
         * Creates the class and initialize the attributes
         * with the files specified as parameters.
         * @param origFile The original file
         * @param tempFile The temporary file
         */
        FileModifier(File origFile, File tempFile){
            this.origFile = origFile;
            this.tempFile = tempFile;
        }

        /**
         * Gets a writer for the original file.
         * @return A random access writer for the original file.
         * @throws FileNotFoundException The original file is not found.
         */
        RandomAccessFile getOrigFile() throws FileNotFoundException{
            // Opened once and reused for every chunk, so the file pointer carries over between
            // calls.
            if(origRandomAccess == null)
                origRandomAccess = new RandomAccessFile(origFile, "rw");
            return origRandomAccess;
        }

        /**
         * Gets a writer for the temporary file.
         * @return A random access writer for the temporary file.
         * @throws FileNotFoundException The temporary file is not found.
         */
        RandomAccessFile getTempFile() throws FileNotFoundException{
            if(tempRandomAccess == null)
                tempRandomAccess = new RandomAccessFile(tempFile, "rw");
            return tempRandomAccess;
        }

        /**
         * Gets a writing channel for the original file.
         * @return A channel to write on the original file.
         * @throws FileNotFoundException The original file is not found.
         */
        FileChannel getOrigChannel() throws FileNotFoundException{
            if(origChannel == null)
                origChannel = getOrigFile().getChannel();
            return origChannel;
        }

        /**
         * Gets a writing channel for the temporary file.
         * @return A channel to write on the temporary file.
         * @throws FileNotFoundException The temporary file is not found.
         */
        FileChannel getTempChannel() throws FileNotFoundException{
            if(tempChannel == null)
                tempChannel = getTempFile().getChannel();
            return tempChannel;
        }

        /**
         * Gets the size of the original file, read once and then cached.
         * @return The size of the original file
         */
        long getOrigFileSize(){
            // Cached on first use, which happens before truncation. Later calls still see the
            // original length and not the truncated one.
            if(origFileSize == -1)
                origFileSize = origFile.length();
            return origFileSize;
        }

    }
}
