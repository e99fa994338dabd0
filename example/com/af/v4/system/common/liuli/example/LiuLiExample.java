/*
 * Reads commands from standard input, one per line, and runs each against the LiuLiUtil bean of a
 * Spring context scanned over com.af.v4.system: get prints a config, delete drops its cache, url
 * prints the cloud URL and seturl replaces it.
 */
package com.af.v4.system.common.liuli.example;

import com.af.v4.system.common.liuli.utils.LiuLiUtil;

import java.util.Scanner;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class LiuLiExample {
    public static void main(String[] args) {
        LiuLiUtil liuLi = new AnnotationConfigApplicationContext("com.af.v4.system").getBean(LiuLiUtil.class);
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            // The limit of 2 keeps any spaces inside the argument, and a first word that matches
            // no case is ignored.
            String[] command = in.nextLine().split(" ", 2);
            switch (command[0]) {
                case "get" -> System.out.println(liuLi.getConfig(command[1]));
                case "delete" -> liuLi.deleteCache(command[1]);
                case "url" -> System.out.println(liuLi.getCloudUrl());
                case "seturl" -> liuLi.updateCloudUrl(command[1]);
            }
        }
    }
}
