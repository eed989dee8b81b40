story_hero.png
悟空：南天门开了，不过今日不闹天宫，只是路过。
