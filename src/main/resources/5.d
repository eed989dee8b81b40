story_hero.png
悟空：水路通了，龙王老儿，俺来借兵器啦！
