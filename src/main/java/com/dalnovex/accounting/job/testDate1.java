/*
 * Small service class with a file-size helper and a main method that prints the size of one file.
 */
package com.dalnovex.accounting.job;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class testDate1
{
    private  final static Logger log = LoggerFactory.getLogger(testDate1.class);


    private static  final Logger logger = LoggerFactory.getLogger( testDate1.class);




    /**
     * Returns the file's length in bytes; it prints a message and returns -1 when the path does
     * not exist or is not a regular file.
     */
    public static long getFileSize(String filename) {

        File file = new File(filename);

        if (!file.exists() || !file.isFile()) {

            System.out.println("文件不存在");

            return -1;

        }
        return file.length();
    }


    /**
     * Prints the size of java.txt, resolved against the current working directory.
     */
    public static void main(String[] args){

        int line = 0;

        String a="{ZHC，INT，40};{ZHC,BAL,40}";
        String[] b=a.split(";");



        System.out.println("java.txt文件大小为: " + getFileSize("java.txt"));


    }

}
